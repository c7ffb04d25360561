/*
 * Logs a user in with a Facebook access token through three steps: a device check, a Facebook
 * login, and a fetch of the user. The user fetch is appended to the chain only after the login
 * succeeds. Each step reports through its own listener field. A success moves the shared
 * ExecutionPlan to the next node, while a failure is passed to the sequence listener and stops the
 * chain. The last step stores the user's details and subscriptions locally and then reports
 * success. When no listener is set, results are dropped.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences;

import android.content.Context;

import com.facebook.AccessToken;
import com.elbetra.sweekandroid.datamodels.SubscriptionList;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.CheckDeviceStep;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.ExecutionNode;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.FbLoginStep;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.GetUserStep;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;

import java.lang.ref.WeakReference;

/**
 * Login Sequence to perform authentication using Facebook
 */
public class FbLoginSequence extends AbstractSequence {

    private WeakReference<Context> context;
    private SequenceExecutionListener sequenceExecutionListener;
    private AccessToken facebookAccessToken;
    /**
     * The get-user node is attached after this node once the login succeeds. It holds what
     * setNextExecutionNode returned when the plan was built.
     */
    private ExecutionNode lastExecutionNode;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * The step listeners advance this plan. It is set only by defineExecutionPlan, so the
     * listeners rely on start having run first.
     */
    private ExecutionPlan executionPlan;
    /**
     * Kept so that onRegistrationComplete can forward the device registration signal to the check
     * device step.
     */
    private CheckDeviceStep checkDeviceStep;

    /**
     * Constructor of the Login Sequence
     * @param context Context used by the sequence steps
     * @param retrofitRemoteDataRepository The data repository to connect to the server
     * @param facebookAccessToken The obtained facebook access token
     */
    public FbLoginSequence(WeakReference<Context> context,
                         RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                         AccessToken facebookAccessToken) {
        this.context = context;
        this.facebookAccessToken = facebookAccessToken;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
    }

    /**
     * Sets the Sequence Execution listener
     * @param sequenceExecutionListener The listener notified about the result of the sequence
     */
    public void setSequenceExecutionListener(SequenceExecutionListener sequenceExecutionListener) {
        this.sequenceExecutionListener = sequenceExecutionListener;
    }

    /**
     * Defines the check device step followed by the Facebook login step
     *
     * @return The {@link ExecutionPlan} starting with the check device step
     */
    @Override
    ExecutionPlan defineExecutionPlan() {

        checkDeviceStep = new CheckDeviceStep(context, retrofitRemoteDataRepository, checkDeviceStepExecutionListener);
        FbLoginStep fbLoginStep = new FbLoginStep(context,
                retrofitRemoteDataRepository,
                facebookAccessToken,
                loginFbStepExecutionListener);

        ExecutionNode rootExecutionNode = new ExecutionNode(checkDeviceStep);
        ExecutionNode loginFbExecutionNode = new ExecutionNode(fbLoginStep);

        // The get-user node is not linked here because it is built from the stored token string,
        // which is read only after the Facebook login step succeeds.
        lastExecutionNode = rootExecutionNode.setNextExecutionNode(loginFbExecutionNode);

        executionPlan = new ExecutionPlan(rootExecutionNode);
        return executionPlan;
    }

    @Override
    public void onRegistrationComplete() {
        checkDeviceStep.onRegistrationComplete();
    }

    /**
     * Step Listener for the check device step
     */
    private LoginStepExecutionListener checkDeviceStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object object) {
            // Advancing runs the Facebook login node that follows the device check.
            executionPlan.moveToNext();
        }

        @Override
        public void onFail(Object errorObject) {
            // With no listener set, the error is dropped and no further step runs.
            if (sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(errorObject);
            }
        }
    };


    /**
     * Step Listener for the login using Facebook step
     */
    private LoginStepExecutionListener loginFbStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object object) {

            // The token is read from stored credentials at this point, after the login step has
            // succeeded, rather than when the plan is defined.
            String accessToken = AuthUtils.Companion.getInstance().getTokenString(context.get());
            GetUserStep getUserStep = new GetUserStep(retrofitRemoteDataRepository,
                    accessToken,
                    getUserStepExecutionListener);

            ExecutionNode getUserStepNode = new ExecutionNode(getUserStep);
            // The link must exist before moveToNext. That method advances only when the current
            // node has a next node and otherwise does nothing, which would leave the sequence
            // without a result.
            lastExecutionNode.setNextExecutionNode(getUserStepNode);
            executionPlan.moveToNext();
        }

        @Override
        public void onFail(Object errorObject) {
            if (sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(errorObject);
            }
        }
    };

    /**
     * Step Listener for the get user step
     */
    private LoginStepExecutionListener getUserStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object object) {

            // The step's result is expected to be a User. Any other type makes this cast throw
            // ClassCastException.
            User user = (User) object;

            // Credentials are saved before the success callback, so the listener runs with the
            // user's details already stored.
            AuthUtils.Companion.getInstance()
                    .saveUserCredentials(context.get(),
                            user.getEmail(),
                            null,
                            user.getUsername(),
                            user.getServerId(), user.getDateOfBirth(),
                            user.getGender(), user.getHomeAddress(),
                            user.getReadLanguage());

            // Only the first profile is saved. An empty or missing list saves none.
            if (user.getProfiles() != null && !user.getProfiles().isEmpty()) {
                AuthUtils.Companion.getInstance().saveUserProfile(context.get(), user.getProfiles().get(0));
            }

            // Subscriptions are saved and topics subscribed only when the list is non-empty. A
            // user with no subscriptions leaves both untouched.
            if (user.getSubscriptions() != null &&
                    !user.getSubscriptions().isEmpty()) {
                UserSubscriptionsUtils.saveUserSubscriptions(context.get(),
                        new SubscriptionList(user.getSubscriptions()));
                UserSubscriptionsUtils.subscribeToTopics(context.get());
            }

            if (sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionSuccess();
            }
        }

        @Override
        public void onFail(Object errorObject) {
            if (sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(errorObject);
            }
        }
    };

}
