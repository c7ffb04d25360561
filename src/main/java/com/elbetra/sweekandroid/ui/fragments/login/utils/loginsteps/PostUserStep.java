/*
 * Creates a new account from a PostUserRequestBody and stores the session that the server returns.
 * execute posts the request body through the repository, and the callback decides the outcome. A
 * transport failure passes only its message to onFail. An error result is logged and passed whole
 * to onFail. A result with a token, seen while the Context is still alive, has its access token,
 * credentials, first profile and subscriptions saved before onSuccess is called.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.SubscriptionList;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;

public class PostUserStep extends LoginStep {

    /**
     * Held weakly, so get() returns null once the Context is collected; the token branch checks
     * this before saving.
     */
    private WeakReference<Context> context;
    /**
     * Kept after the request because its password is stored with the credentials on success.
     */
    private PostUserRequestBody user;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LoginStepExecutionListener loginStepExecutionListener;

    public PostUserStep(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository, PostUserRequestBody user, LoginStepExecutionListener loginStepExecutionListener) {
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.user = user;
        this.loginStepExecutionListener = loginStepExecutionListener;
    }

    @Override
    public void execute() {
        postNewUser();
    }

    private void postNewUser() {
        retrofitRemoteDataRepository.postUser(this.user, new PostUserRequestListener() {

            @Override
            public void onRequestFailed(Throwable throwable) {
                throwable.printStackTrace();
                // Only the message string reaches the listener; the stack trace is printed here.
                loginStepExecutionListener.onFail(throwable.getMessage());
            }

            @Override
            public void onRequestSuccess(UserPostResult result) {
                //receive an error.
                if (result != null) {
                    if (result.isError()) {
                        // The server's description is logged under this class name before the
                        // whole result goes to the listener.
                        SLog.d(getClass().getName(), result.getDescription());
                        loginStepExecutionListener.onFail(result);
                    } else if (result.getToken() != null && context.get() != null) {
                        //if we got success response with token save user as logged in.

                        AuthUtils.Companion.getInstance().saveAccessToken(context.get(), result.getToken());

                        User user = result.getUser();
                        // The password comes from the request body, using PostUserStep.this
                        // because the local variable user shadows the field.
                        AuthUtils.Companion.getInstance().saveUserCredentials(context.get(),
                                user.getEmail(),
                                PostUserStep.this.user.getPassword(),
                                user.getUsername(),
                                user.getServerId(),
                                user.getDateOfBirth(), user.getGender(), user.getHomeAddress(), user.getReadLanguage());

                        // Only the first profile in the list is stored.
                        if (user.getProfiles() != null && !user.getProfiles().isEmpty())
                            AuthUtils.Companion.getInstance().saveUserProfile(context.get(), user.getProfiles().get(0));

                        if (user.getSubscriptions() != null && !user.getSubscriptions().isEmpty()) {
                            UserSubscriptionsUtils.saveUserSubscriptions(context.get(), new SubscriptionList(user.getSubscriptions()));
                            // Runs only after the subscription list has been saved, and only when
                            // there is at least one subscription.
                            UserSubscriptionsUtils.subscribeToTopics(context.get());
                        }

                        // Called only after every save above has run.
                        loginStepExecutionListener.onSuccess(result);
                    } else {
                        // Reached when the result is not an error but has no token, or the Context
                        // has been collected.
                        loginStepExecutionListener.onFail(result);
                    }
                }
            }
        });


    }

}
