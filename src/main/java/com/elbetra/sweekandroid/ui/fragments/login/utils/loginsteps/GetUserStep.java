/*
 * Fetches the user record for a given token and passes the User object to the listener, or the
 * error's message on failure. It needs no context, since the token is supplied by its creator.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;

public class GetUserStep extends LoginStep {

    private LoginStepExecutionListener loginStepExecutionListener;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * Captured at construction, so the token must already be available when the step is built.
     */
    private String token;

    public GetUserStep(RetrofitRemoteDataRepository retrofitRemoteDataRepository, String token, LoginStepExecutionListener loginStepExecutionListener) {
        this.loginStepExecutionListener = loginStepExecutionListener;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.token = token;
    }

    @Override
    public void execute() {
        getUser();
    }

    private void getUser() {
        retrofitRemoteDataRepository.getUser(token,
                new GetUserRequestListener() {
                    @Override
                    public void onRequestSuccess(User user) {
                        loginStepExecutionListener.onSuccess(user);
                    }

                    @Override
                    public void onRequestFailed(Throwable error) {
                        error.printStackTrace();

                        // The stack trace is printed; only the message reaches the listener.
                        loginStepExecutionListener.onFail(error.getMessage());
                    }
                });

    }
}
