/*
 * Logs a user in with a Facebook access token and stores the session the server returns. execute
 * sends a LoginWithFbObject, built from the context and the token string, through the repository.
 * The callback picks the outcome. A transport failure, or any error result other than
 * EMAIL_MISSING_ID, goes to onFail. A result with a token, seen while the Context is still alive,
 * has its access token, Facebook flag, credentials, first profile and subscriptions saved before
 * the listener is told. With EMAIL_MISSING_ID that data is still saved, yet the listener gets
 * onFail with the result.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

import android.content.Context;

import com.facebook.AccessToken;
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject;
import com.elbetra.sweekandroid.datamodels.SubscriptionList;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.FacebookUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;

import java.lang.ref.WeakReference;

public class PostFbUserStep extends LoginStep {

    /**
     * Held weakly, so get() returns null once the Context is collected; the success branch checks
     * this before saving anything.
     */
    private WeakReference<Context> context;
    private AccessToken accessToken;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LoginStepExecutionListener loginStepExecutionListener;


    public PostFbUserStep(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository, AccessToken accessToken, LoginStepExecutionListener loginStepExecutionListener) {
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.accessToken = accessToken;
        this.loginStepExecutionListener = loginStepExecutionListener;
    }

    @Override
    public void execute() {
        postNewFbUser();
    }

    private void postNewFbUser() {
        retrofitRemoteDataRepository.postFbUser(new LoginWithFbObject(context.get(), accessToken.getToken()), new PostUserRequestListener() {

            @Override
            public void onRequestFailed(Throwable throwable) {
                throwable.printStackTrace();
                // Only the message string reaches the listener; the stack trace is printed here.
                loginStepExecutionListener.onFail(throwable.getMessage());
            }

            @Override
            public void onRequestSuccess(UserPostResult result) {

                // A missing e-mail is reported as an error but still carries a usable login.
                if (result.isError() && (result.getUnique() == null || !result.getUnique().equals(UserPostResult.EMAIL_MISSING_ID))) {
                    // Covers every error whose unique id is null or differs from EMAIL_MISSING_ID;
                    // EMAIL_MISSING_ID errors fall through to the token check below.
                    loginStepExecutionListener.onFail(result);
                } else if (result.getToken() != null && context.get() != null) {

                    // The Facebook flag is set right after the token, so the stored session is
                    // marked as a Facebook login.
                    AuthUtils.Companion.getInstance().saveAccessToken(context.get(), result.getToken());
                    FacebookUtils.setUserLoggedWithFacebook(context.get());

                    User user = result.getUser();
                    // The password is null because a Facebook login carries none.
                    AuthUtils.Companion.getInstance().saveUserCredentials(context.get(),
                            user.getEmail(),
                            null,
                            user.getUsername(), user.getServerId(), user.getDateOfBirth(), user.getGender(), user.getHomeAddress(), user.getReadLanguage());


                    // Only the first profile in the list is stored.
                    if (user.getProfiles() != null && !user.getProfiles().isEmpty())
                        AuthUtils.Companion.getInstance().saveUserProfile(context.get(), user.getProfiles().get(0));

                    if (user.getSubscriptions() != null && !user.getSubscriptions().isEmpty()) {
                        UserSubscriptionsUtils.saveUserSubscriptions(context.get(), new SubscriptionList(user.getSubscriptions()));
                        // Runs only after the subscription list has been saved, and only when
                        // there is at least one subscription.
                        UserSubscriptionsUtils.subscribeToTopics(context.get());
                    }

                    // For example, an error result with unique EMAIL_MISSING_ID and a token has
                    // been saved above but is still reported as a failure, carrying the full
                    // result.
                    if (result.getUnique() != null && result.getUnique().equals(UserPostResult.EMAIL_MISSING_ID)) {
                        loginStepExecutionListener.onFail(result);
                    } else {
                        loginStepExecutionListener.onSuccess(result);
                    }

                } else {
                    // Reached when the token is null or the Context has been collected, including
                    // EMAIL_MISSING_ID results without a token.
                    loginStepExecutionListener.onFail(result);
                }

            }
        });
    }
}
