/*
 * Reacts to a new Firebase push token by asking the server for a fresh access token. It reads the
 * stored authorization string, builds a refresh request around the new push token and sends it
 * through the repository taken from Koin. A success stores the returned access token, while either
 * failure callback logs the error and logs the user out.
 */
package com.elbetra.sweekandroid.datasource.network.gcm;

import com.blandware.android.atleap.AppContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj;
import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;

import org.koin.java.KoinJavaComponent;

public class MyInstanceIDListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called when the device token is updated. Refreshes the access token using the new
     * device token; logs the user out if the refresh fails.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The authorization string is read from the application context, while the refresh request
        // below is built with the service itself as context.
        String authorization = AuthUtils.Companion.getInstance().getTokenString(AppContext.getContext());
        RefreshTokenRequestObj refreshTokenRequestObj = AuthUtils.Companion.getInstance().createRefreshTokenObj(MyInstanceIDListenerService.this, token);
        SLog.d(TAG, "Refreshed token: " + token);
        // When no refresh request can be built, the new token is only logged and no server call is
        // made.
        if (refreshTokenRequestObj != null) {
            RetrofitRemoteDataRepository retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
            retrofitRemoteDataRepository.refreshToken(authorization, refreshTokenRequestObj, new TokenRequestListener() {
                @Override
                public void onRequestSuccess(TokenResponseObj response) {
                    // Success replaces the stored access token with the one the server returned
                    // for the new device token.
                    AuthUtils.Companion.getInstance().saveAccessToken(MyInstanceIDListenerService.this, response);
                }

                @Override
                public void onRequestFailed(String error) {
                    // Inside the anonymous listener, this.getClass() is the listener's own class,
                    // so the log tag is that class's name rather than TAG.
                    SLog.d(this.getClass().getName(), error);
                    // Both failure overloads end the session the same way, handing the service
                    // over inside a WeakReference.
                    AuthUtils.Companion.getInstance().logout(new WeakReference<>(MyInstanceIDListenerService.this));
                }

                @Override
                public void onRequestFailed(int resourceId) {
                    // This overload receives a string resource id, which is resolved to text
                    // through the service's getString.
                    SLog.d(this.getClass().getName(), getString(resourceId));
                    AuthUtils.Companion.getInstance().logout(new WeakReference<>(MyInstanceIDListenerService.this));
                }
            });
        }
    }
}
