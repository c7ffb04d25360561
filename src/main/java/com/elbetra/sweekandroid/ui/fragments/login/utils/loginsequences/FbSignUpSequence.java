/*
 * Signs a user up with a Facebook access token in two steps: a device check, then posting the
 * Facebook user to the server. The device check's success advances the shared ExecutionPlan. The
 * post step's result then decides whether the sequence listener gets success or an error.
 * onRegistrationComplete is forwarded to the device check step.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences;

import android.content.Context;

import com.facebook.AccessToken;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.CheckDeviceStep;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.ExecutionNode;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.PostFbUserStep;

import java.lang.ref.WeakReference;

/**
 * A Facebook Signup using the Sequence pattern
 */
public class FbSignUpSequence extends AbstractSequence {

    private WeakReference<Context> context;
    private SequenceExecutionListener sequenceExecutionListener;
    private ExecutionPlan executionPlan;
    private CheckDeviceStep checkDeviceStep;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private AccessToken accessToken;

    public FbSignUpSequence(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository, AccessToken accessToken) {
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.accessToken = accessToken;
    }

    public void setSequenceExecutionListener(SequenceExecutionListener sequenceExecutionListener) {
        this.sequenceExecutionListener = sequenceExecutionListener;
    }

    @Override
    ExecutionPlan defineExecutionPlan() {
        // When the context has been cleared, no plan is built and executionPlan stays null. start
        // then runs nothing and the listener is never called.
        if (context.get() != null) {
            checkDeviceStep = new CheckDeviceStep(context, retrofitRemoteDataRepository, checkDeviceStepExecutionListener);
            PostFbUserStep postFbUserStep = new PostFbUserStep(context,
                    retrofitRemoteDataRepository,
                    accessToken,
                    postFbUserStepExecutionListener);

            ExecutionNode checkDeviceStepExNode = new ExecutionNode(checkDeviceStep);
            ExecutionNode postFbUserExNode = new ExecutionNode(postFbUserStep);

            // The post step is the last node, so the sequence ends in its listener.
            checkDeviceStepExNode.setNextExecutionNode(postFbUserExNode);

            executionPlan = new ExecutionPlan(checkDeviceStepExNode);
        }
        return executionPlan;
    }

    @Override
    public void onRegistrationComplete() {
        checkDeviceStep.onRegistrationComplete();
    }

    private LoginStepExecutionListener checkDeviceStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object object) {
            // Runs the Facebook user post step linked after the device check.
            executionPlan.moveToNext();
        }

        @Override
        public void onFail(Object errorObject) {
            if (sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(errorObject);
            }
        }
    };

    private LoginStepExecutionListener postFbUserStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object object) {
            // A step that reports success can still carry an error. A UserPostResult flagged by
            // isError is reported as an error, with the result itself attached.
            if (object != null && object instanceof UserPostResult) {
                if (((UserPostResult) object).isError()) {
                    if (sequenceExecutionListener != null) {
                        sequenceExecutionListener.onExecutionError(object);
                    }
                } else {
                    if (sequenceExecutionListener != null) {
                        sequenceExecutionListener.onExecutionSuccess();
                    }
                }
            } else {
                // A null result, or a result of another type, is reported with the localized
                // sign_up_error string instead of the object. Listeners may therefore receive
                // either a UserPostResult or a String.
                if (sequenceExecutionListener != null) {
                    sequenceExecutionListener.onExecutionError(context.get().getString(R.string.sign_up_error));
                }
            }
        }

        @Override
        public void onFail(Object errorObject) {
            // Errors from the step itself are passed on unchanged.
            if (sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(errorObject);
            }
        }
    };
}
