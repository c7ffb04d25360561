/*
 * Builds a new profile for the logged-in user and stores it in two asynchronous steps: a local
 * database insert, whose listener then posts the profile to the server. The profile being built is
 * kept in a field shared by both steps. Each outcome handled here ends in
 * onProfileCreationFinished, which clears the in-progress flag in AppUtils and then reports to the
 * callback. Set the callback before createProfile, or the outcome reaches no one.
 */
package com.elbetra.sweekandroid.ui.activities.profileutility;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;

/**
 * Creates the profile of a user who has none yet (a new account): the profile is made from the
 * logged user's details, stored in the local database (its local id becomes its id, as for the
 * other objects created on the device) and posted to the server through the share API
 * ({@link RetrofitRemoteDataRepository#postProfile}). Once the server accepted it, it is saved as
 * the user's profile. The result is reported to the {@link LoginStepExecutionListener} set with
 * {@link #setCallback}.
 */
public class ProfileConfigurator {

    private static final String TAG = "ProfileConfigurator";

    private final Context context;
    private final RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private final LocalDataRepository localDataRepository;
    /**
     * May be null; then the server step is skipped and creation is reported as failed.
     */
    private final String token;
    /**
     * Optional; when null, results are dropped but the in-progress flag is still cleared.
     */
    private LoginStepExecutionListener callback;
    private Profile profile;

    public ProfileConfigurator(Context context,
                               RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                               LocalDataRepository localDataRepository,
                               String token) {
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
    }

    /**
     * Must be set before createProfile; it is read only when creation finishes.
     */
    public void setCallback(LoginStepExecutionListener callback) {
        this.callback = callback;
    }

    /**
     * Creates the profile locally, then on the server.
     */
    public void createProfile() {
        AuthUtils authUtils = AuthUtils.Companion.getInstance();
        profile = Profile.createNewProfile(context, null, authUtils.getLoggedUsername(context));
        profile.setUserRef(String.valueOf(authUtils.getLoggedUserId(context)));
        profile.setProfileAbout("");
        profile.setModifiedTime(new Date().getTime());
        profile.setServerId(0); // the table's server_id can't be null: replaced by the local id once inserted

        localDataRepository.makeDbInsert(new DbInsertObj<>(profile), insertProfileListener);
    }

    private DbOperationListener<Profile> insertProfileListener = new DbOperationListener<Profile>() {
        @Override
        public void onSuccess(DbOperationResult<Profile> result) {
            // The insert's int result is taken as the new row id. For example, id 42 makes both
            // _id and serverId 42 before the row is updated. The update is not awaited, and when
            // no id came back the profile is still posted with serverId 0.
            if (result != null && result.getIntResult() != null) {
                int profileId = result.getIntResult();
                profile.set_id(profileId);
                profile.setServerId(profileId);
                localDataRepository.makeDbUpdate(new DbUpdateObj<>(profile), null);
            }
            postProfileOnServer(false);
        }

        @Override
        public void onFailed() {
            SLog.d(TAG, "Profile insert error");
            onProfileCreationFinished(false, null);
        }
    };

    private void postProfileOnServer(final boolean isRetry) {
        // Fails at once, without a request, when there is no token or no network connection.
        if (token == null || !AppUtils.haveNetworkConnection(context)) {
            onProfileCreationFinished(false, null);
            return;
        }
        retrofitRemoteDataRepository.postProfile(token, profile, new Date().getTime(),
                new ShareRequestListener(retrofitRemoteDataRepository, context, isRetry) {
                    @Override
                    public void onRequestSuccess(PostResult result) {
                        SLog.d(TAG, result.getMessage());
                        AuthUtils.Companion.getInstance().saveUserProfile(context, profile);
                        onProfileCreationFinished(true, profile);
                    }

                    @Override
                    public void onRequestFailure(PostResult result) {
                        // The server's PostResult is passed to onFail; local and connectivity
                        // failures pass null instead.
                        onProfileCreationFinished(false, result);
                    }

                    // Called when the request had to reauthorize. The post is repeated once with
                    // isRetry true, and a second reauthorization ends in failure, so there is at
                    // most one retry.
                    @Override
                    public void onReauthorizedRetry() {
                        if (isRetry) {
                            onProfileCreationFinished(false, null);
                        } else {
                            postProfileOnServer(true);
                        }
                    }
                });
    }

    private void onProfileCreationFinished(boolean success, Object result) {
        // Cleared on success and on every failure path, before the callback runs.
        AppUtils.setProfileCreationInProgress(context, false);
        if (callback != null) {
            if (success) {
                callback.onSuccess(result);
            } else {
                callback.onFail(result);
            }
        }
    }
}
