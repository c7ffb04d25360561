/*
 * Uploads a profile through the share endpoint, tagged with the profile-creation type id, and
 * hands the result or error to the listener. The timestamp comes from the caller, so repeated
 * execute calls on one instance send the same value. The call runs on the io scheduler and results
 * arrive on the ui scheduler. The per-call container is disposed before the listener is told.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class PostProfileRequest(
    private val profile: Profile,
    private val timestamp: Long,
    private val token : String?
) : BaseRequest<PostResult>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        val disposable = CompositeDisposable()
        disposable.add(
            api.shareProfile(
                token,
                ShareAPIType.CREATE_PROFILE.shareApiId,
                timestamp,
                profile
            )
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                    { result ->
                        disposable.dispose()
                        // The container was disposed just above, so nothing stays subscribed once
                        // the listener runs.
                        listener.onRequestSuccess(result)
                    },
                    { error ->
                        disposable.dispose()
                        listener.onRequestFailed(error)
                    }
                )
        )
    }

}
