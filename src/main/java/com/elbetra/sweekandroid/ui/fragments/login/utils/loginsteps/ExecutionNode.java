/*
 * Singly linked node that pairs one login step with its successor; execute runs only this node's
 * step.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

public class ExecutionNode {
    private LoginStep loginStep;
    private ExecutionNode nextExecutionNode;

    public ExecutionNode(LoginStep loginStep) {
        this.loginStep = loginStep;
    }

    public ExecutionNode getNextExecutionNode() {
        return nextExecutionNode;
    }

    /**
     * Returns the node passed in, so calls can chain and the caller gets the new tail.
     */
    public ExecutionNode setNextExecutionNode(ExecutionNode nextExecutionNode) {
        this.nextExecutionNode = nextExecutionNode;

        return this.nextExecutionNode;
    }

    public void execute() {
        loginStep.execute();
    }
}
