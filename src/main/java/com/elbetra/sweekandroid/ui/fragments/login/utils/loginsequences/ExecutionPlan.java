package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences;

import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.ExecutionNode;

/**
 * Class that encapsulates the execution sequence of the required steps
 */

class ExecutionPlan {

    private ExecutionNode currentStep;

    /**
     * Create a new ExecutionPlan by giving the start node
     *
     * @param startExecutionNode The start Step of the sequence
     */
    public ExecutionPlan(ExecutionNode startExecutionNode) {
        currentStep = startExecutionNode;
    }

    /**
     * Executes the current step
     */
    public void execute() {
        currentStep.execute();
    }

    /**
     * Moves to the next step and calls execute again
     */
    public void moveToNext() {
        // At the last node this does nothing. Nodes may be appended while the plan runs, so the
        // next node is read only at the moment of moving.
        if (currentStep.getNextExecutionNode() != null) {
            currentStep = currentStep.getNextExecutionNode();
            execute();
        }
    }

}
