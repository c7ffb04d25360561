/*
 * Registers a new account by running a device check followed by a user-creation request.
 * defineExecutionPlan creates both steps through defineSteps, links their nodes and wraps them in
 * executionPlan. The device step's success advances the plan, and the user step's success ends the
 * sequence. Either failure is forwarded to sequenceExecutionListener when one is set. Unlike the
 * login sequence, this sequence stores no token or user data.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.CheckDeviceStep;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.ExecutionNode;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.PostUserStep;

import java.lang.ref.WeakReference;

public class SimpleSignUpSequence extends AbstractSequence {

    private WeakReference<Context> context;
    private ExecutionPlan executionPlan;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private CheckDeviceStep checkDeviceStep;
    private SequenceExecutionListener sequenceExecutionListener;
    private PostUserStep postUserStep;
    private PostUserRequestBody user;


    public SimpleSignUpSequence(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                PostUserRequestBody user) {

        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.user = user;
    }

    public void setSequenceExecutionListener(SequenceExecutionListener sequenceExecutionListener) {
        this.sequenceExecutionListener = sequenceExecutionListener;
    }

    /**
     * Steps are created only while the context is alive; otherwise the step fields keep their
     * earlier values, which are null on a first call.
     */
    private void defineSteps() {
        if(context.get() != null) {

            checkDeviceStep = new CheckDeviceStep(context, retrofitRemoteDataRepository,
                    checkDeviceStepExecutionListener);

            postUserStep = new PostUserStep(context, retrofitRemoteDataRepository, user, postUserStepExecutionListener);
        }
    }

    @Override
    ExecutionPlan defineExecutionPlan() {

            defineSteps();

            ExecutionNode checkDeviceExecNode = new ExecutionNode(checkDeviceStep);
            ExecutionNode postUserExecutionNode = new ExecutionNode(postUserStep);

            // Two-node chain; the returned node is not kept because nothing is appended later.
            checkDeviceExecNode.setNextExecutionNode(postUserExecutionNode);

            executionPlan = new ExecutionPlan(checkDeviceExecNode);

        return executionPlan;
    }

    @Override
    public void onRegistrationComplete() {
        // Delegates to the device step, which is null until defineSteps has created it.
        checkDeviceStep.onRegistrationComplete();
    }

    private LoginStepExecutionListener checkDeviceStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object response) {
            // Advances the plan to the user-creation node.
            executionPlan.moveToNext();
        }

        @Override
        public void onFail(Object error) {
            if(sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(error);
            }
        }
    };

    private LoginStepExecutionListener postUserStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object response) {
            // The response of the user-creation request is ignored; only the outcome is reported.
            if(sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionSuccess();
            }
        }

        @Override
        public void onFail(Object error) {
            if(sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(error);
            }
        }
    };

}
