/*
 * Logs a user in with email and password by chaining three asynchronous steps: a device check, an
 * access-token request and a user fetch. defineExecutionPlan links only the first two. The
 * user-fetch node is appended from the token step's success callback, because it needs the token
 * that step stores. Each step reports to one of the listener fields, and each success callback
 * advances the shared executionPlan. Every failure, and the final success, go to
 * sequenceExecutionListener when one is set; with none set they are dropped.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsequences;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.SubscriptionList;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.CheckDeviceStep;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.ExecutionNode;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.GetAccessTokenStep;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps.GetUserStep;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;

import java.lang.ref.WeakReference;

public class SimpleLoginSequence extends AbstractSequence {


    private WeakReference<Context> context;
    private ExecutionPlan executionPlan;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * Tail of the chain built in defineExecutionPlan, that is the token node, kept so the
     * user-fetch node can be appended after it later.
     */
    private ExecutionNode lastExecNode;
    private CheckDeviceStep checkDeviceStep;
    private SequenceExecutionListener sequenceExecutionListener;
    private String email;
    private String password;

    public SimpleLoginSequence(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                               String email, String password) {

        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.email = email;
        this.password = password;
    }

    @Override
    ExecutionPlan defineExecutionPlan() {

        // With the context already cleared nothing is built, and the current executionPlan is
        // returned: null if no plan was made before.
        if(context.get() != null) {

            // Stores the typed email and password up front with the profile fields left null; they
            // are overwritten with server data once the user is fetched.
            AuthUtils.Companion.getInstance().saveUserCredentials(context.get(), email, password,
                    null, null, null, null, null, null); //TODO check nulls

            checkDeviceStep = new CheckDeviceStep(context, retrofitRemoteDataRepository,
                    checkDeviceStepExecutionListener);

            GetAccessTokenStep getAccessTokenStep = new GetAccessTokenStep(context, retrofitRemoteDataRepository, getTokenStepExecutionListener);

            ExecutionNode checkDeviceExecNode = new ExecutionNode(checkDeviceStep);
            ExecutionNode getTokenExecNode = new ExecutionNode(getAccessTokenStep);



            // setNextExecutionNode returns its argument, so lastExecNode becomes the token node,
            // not the device node.
            lastExecNode = checkDeviceExecNode.setNextExecutionNode(getTokenExecNode);

            executionPlan = new ExecutionPlan(checkDeviceExecNode);
        }

        return executionPlan;
    }

    public void setSequenceExecutionListener(SequenceExecutionListener sequenceExecutionListener) {
        this.sequenceExecutionListener = sequenceExecutionListener;
    }

    @Override
    public void onRegistrationComplete() {
        // Forwards the registration signal to the device step; checkDeviceStep is set only after
        // defineExecutionPlan has run with a live context.
        checkDeviceStep.onRegistrationComplete();
    }

    private LoginStepExecutionListener checkDeviceStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object response) {
           executionPlan.moveToNext();

        }

        @Override
        public void onFail(Object error) {
            if(sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(error);
            }
        }
    };

   private LoginStepExecutionListener getTokenStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object response) {

            // Reads the token the token step has just saved, since that step passes null as its
            // response.
            String token = AuthUtils.Companion.getInstance().getTokenString(context.get());

            final GetUserStep getUserStep = new GetUserStep(retrofitRemoteDataRepository, token, getUserStepExecutionListener);

            ExecutionNode getUserExecNode = new ExecutionNode(getUserStep);

            // The node is linked before moveToNext so the plan finds a successor after the token
            // node.
            lastExecNode.setNextExecutionNode(getUserExecNode);

            executionPlan.moveToNext();
        }

        @Override
        public void onFail(Object error) {
            if(sequenceExecutionListener != null) {
                sequenceExecutionListener.onExecutionError(error);
            }
        }
    };

    private LoginStepExecutionListener getUserStepExecutionListener = new LoginStepExecutionListener() {
        @Override
        public void onSuccess(Object response) {

            User user = (User)response;

            // Replaces the placeholder credentials saved in defineExecutionPlan with the fetched
            // user's fields, keeping the password the user typed.
            AuthUtils.Companion.getInstance().saveUserCredentials(context.get(), user.getEmail(), password, user.getUsername(),
                    user.getServerId(), user.getDateOfBirth(),
                    user.getGender(), user.getHomeAddress(), user.getReadLanguage());

            // Only the first profile in the list is stored; a null or empty list stores nothing.
            if(user.getProfiles() != null && !user.getProfiles().isEmpty()) {
                AuthUtils.Companion.getInstance().saveUserProfile(context.get(), (Profile) user.getProfiles().get(0));
            }

            // Topic subscription runs only after the list is saved, and is skipped entirely when
            // the user has no subscriptions.
            if(user.getSubscriptions() != null && !user.getSubscriptions().isEmpty()) {
                UserSubscriptionsUtils.saveUserSubscriptions(context.get(), new SubscriptionList(user.getSubscriptions()));

                UserSubscriptionsUtils.subscribeToTopics(context.get());
            }


            // Success is reported only after all user data is stored.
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
