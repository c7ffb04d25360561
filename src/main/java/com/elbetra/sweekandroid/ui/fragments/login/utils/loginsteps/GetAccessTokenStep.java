/*
 * Obtains an access token for the stored credentials unless one is already stored. A new token is
 * saved before success is reported. The listener always receives null, so later steps must read
 * the token from storage. Any failure deletes the stored credentials before reporting.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.utils.AuthUtils;

import java.lang.ref.WeakReference;

public class GetAccessTokenStep extends LoginStep {

    private WeakReference<Context> context;
    private LoginStepExecutionListener loginStepExecutionListener;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    public GetAccessTokenStep(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                              LoginStepExecutionListener loginStepExecutionListener) {

        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.loginStepExecutionListener = loginStepExecutionListener;
    }

    @Override
    public void execute() {
        getToken();
    }

    private void getToken() {
        // The request runs only when the context is alive and no token response is stored. In
        // every other case, including a cleared context, the step reports success without a
        // request.
        if(context.get() != null && AuthUtils.Companion.getInstance().getTokenResponse(context.get()) == null) {

                    AuthUtils.Companion.getInstance().requestAccessToken(context.get(), retrofitRemoteDataRepository, new TokenRequestListener() {
                        @Override
                        public void onRequestSuccess(TokenResponseObj tokenResponseObj) {
                            AuthUtils.Companion.getInstance().saveAccessToken(context.get(), tokenResponseObj);

                            loginStepExecutionListener.onSuccess(null);
                        }

                        @Override
                        public void onRequestFailed(String error) {
                            // Clearing credentials here removes what a sequence saved before this
                            // step, so a failed login leaves none stored.
                            AuthUtils.Companion.getInstance().deleteUserCredentials(context.get());

                            loginStepExecutionListener.onFail(error);
                        }

                        @Override
                        public void onRequestFailed(int error) {
                            AuthUtils.Companion.getInstance().deleteUserCredentials(context.get());

                            // The int form is a string resource id resolved through the context.
                            loginStepExecutionListener.onFail(context.get().getString(error));
                        }
                    });
        } else {
            loginStepExecutionListener.onSuccess(null);
        }
    }
}
