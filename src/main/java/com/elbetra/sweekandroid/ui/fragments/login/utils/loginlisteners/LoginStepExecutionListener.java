package com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners;

/**
 * This interfaces is used for
 * reporting the result of each of the login steps
 */
public interface LoginStepExecutionListener {

    /**
     * This method is called once the step was successfully performed.
     *
     * @param object the response that was obtained in this step
     */
    public void onSuccess(Object object);

    /**
     * This method is called if the step was not performed successfully.
     *
     * @param errorObject An object describing the error that occurred in this step
     */
    public void onFail(Object errorObject);
}
