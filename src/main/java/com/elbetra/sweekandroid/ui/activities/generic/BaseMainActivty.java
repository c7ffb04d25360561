package com.elbetra.sweekandroid.ui.activities.generic;

import com.elbetra.sweekandroid.application.AbstractDetectBackgroundActivity;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.utils.AuthUtils;

import org.koin.java.KoinJavaComponent;

/**
 * Base of the main (drawer) activity: gives it the remote and local repositories and the user's
 * token, as BaseActivity does for the other screens. The main activity handles the logout event
 * itself, so it does not extend BaseActivity.
 */
public abstract class BaseMainActivty extends AbstractDetectBackgroundActivity {

    /**
     * These are looked up in Koin when the activity object is constructed, so Koin must already be
     * started before any subclass instance exists.
     */
    private final RetrofitRemoteDataRepository retrofitRemoteDataRepository =
            KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
    private final LocalDataRepository localDataRepository =
            KoinJavaComponent.get(LocalDataRepository.class);

    public RetrofitRemoteDataRepository getRetrofitRemoteDataRepository() {
        return retrofitRemoteDataRepository;
    }

    public LocalDataRepository getLocalDataRepository() {
        return localDataRepository;
    }

    /**
     * The token is read again on every call and never cached, so a later log-in or log-out shows
     * up here.
     */
    public String getToken() {
        return AuthUtils.Companion.getInstance().getTokenString(this);
    }
}
