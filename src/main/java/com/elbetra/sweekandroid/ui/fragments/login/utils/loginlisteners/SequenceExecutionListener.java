package com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners;

/**
 * Receives the final outcome of a whole login or sign-up sequence.
 */
public interface SequenceExecutionListener {
    /**
     * Called when the sequence has executed successfully
     */
    void onExecutionSuccess();

    /**
     * Called when there was an error during execution
     * @param object The error object
     */
    void onExecutionError(Object object);
}
