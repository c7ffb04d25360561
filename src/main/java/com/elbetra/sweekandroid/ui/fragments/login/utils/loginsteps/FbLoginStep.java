/*
 * Exchanges a Facebook access token for the app's own token in a single request. On success it
 * marks the user as logged in through Facebook, stores the token and hands the token response to
 * the listener. On either failure callback it reports an error message instead.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

import android.content.Context;

import com.facebook.AccessToken;
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject;
import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.FacebookUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;

public class FbLoginStep extends LoginStep {

    private AccessToken accessToken;
    private WeakReference<Context> context;
    private LoginStepExecutionListener loginStepExecutionListener;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    public FbLoginStep(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                       AccessToken accessToken, LoginStepExecutionListener loginStepExecutionListener) {

        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.accessToken = accessToken;
        this.loginStepExecutionListener = loginStepExecutionListener;
    }

    @Override
    public void execute() {
        loginWithFb();
    }

    private void loginWithFb() {
        // accessToken must be non-null here, as its token string is read before the request is
        // sent.
        retrofitRemoteDataRepository.loginWithFb(new LoginWithFbObject(context.get(), accessToken.getToken()), new TokenRequestListener() {
            @Override
            public void onRequestSuccess(TokenResponseObj tokenResponseObj) {
                FacebookUtils.setUserLoggedWithFacebook(context.get());

                AuthUtils.Companion.getInstance().saveAccessToken(context.get(), tokenResponseObj);
                // Unlike the plain token step, this passes the token response on instead of null.
                loginStepExecutionListener.onSuccess(tokenResponseObj);
            }

            @Override
            public void onRequestFailed(String error) {
                SLog.d(this.getClass().getName(), "");
                loginStepExecutionListener.onFail(error);

            }

            @Override
            public void onRequestFailed(int i) {
                SLog.d(this.getClass().getName(), "");
                Context ctx = context.get();
                // The int form is treated as a string resource id; with the context gone its
                // number is passed as text instead, so id 42 becomes "42".
                loginStepExecutionListener.onFail(ctx != null ? ctx.getString(i) : String.valueOf(i));
            }
        });
    }
}
