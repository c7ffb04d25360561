package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences;

/**
 * Abstract class to represent the sequence of steps required for a request
 */
public abstract class AbstractSequence {

    /**
     * Start the execution plan defined by the sequence
     */
    public void start() {
        // A subclass may return null, for example when its context is already gone. In that case
        // no step runs and no listener is ever notified.
        ExecutionPlan executionPlan = defineExecutionPlan();
        if (executionPlan != null) {
            executionPlan.execute();
        }
    }

    /**
     * Method used to define the execution plan of the sequence
     *
     * @return {@link ExecutionPlan} with the steps
     */
    abstract ExecutionPlan defineExecutionPlan();

    /**
     * Method called when the device registration step is complete
     */
    public void onRegistrationComplete() {
        // Override if the sequence has registration steps.
    }

}
