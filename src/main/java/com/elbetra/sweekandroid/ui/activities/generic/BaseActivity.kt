package com.elbetra.sweekandroid.ui.activities.generic

import com.elbetra.sweekandroid.application.AbstractDetectBackgroundActivity
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent
import com.elbetra.sweekandroid.utils.AuthUtils
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.get

/**
 * <p>
 *     Holds the basic functions implemented in all the activities
 * </p>
 *
 * @see [RetrofitRemoteDataRepository]
 *
 */
open class BaseActivity : AbstractDetectBackgroundActivity() {

    /**
     * Retrofit [RetrofitRemoteDataRepository] which provides the single point to
     * access the remote API.
     *
     * @see [RetrofitRemoteDataRepository]
     *
     * @return the remote repository.
     */
    val retrofitRemoteDataRepository: RetrofitRemoteDataRepository = get()

    /**
     * @see [LocalDataRepository]
     *
     * @return local repository
     */
    val localDataRepository: LocalDataRepository = get()

    /**
     * Gets the token for the user
     *
     * @see [AuthUtils]
     *
     * @return the token as a string
     */
    fun getToken(): String? {
        // The token may be null, so callers must handle a missing token.
        return AuthUtils.getInstance().getTokenString(this)
    }

    /**
     * Awaits for the [LoggedOutEvent] and on receive, logs the user out and
     * closes this activity if a user is still logged in.
     */
    @Subscribe
    fun onEvent(event: LoggedOutEvent) {

        // When no user is logged in, the event is ignored and this activity stays open.
        if (AuthUtils.getInstance().isUserLoggedIn(this)) {
            // The weak reference lets logout hold this activity without keeping it from being
            // garbage collected once finished.
            AuthUtils.getInstance().logout(WeakReference(this))
            finish()
        }
    }
}
