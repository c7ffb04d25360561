/*
 * Sends a profile update as one reactive network call and reports the outcome to a
 * RequestListener. The constructor captures the profile, timestamp and optional token. execute
 * passes them, with the UPDATE_PROFILE share id, to api.shareProfile. The call is subscribed on
 * the scheduler's io() scheduler and observed on its ui() scheduler, and the request's own
 * CompositeDisposable is disposed as soon as either callback fires.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class UpdateProfileRequest constructor(private val profile: Profile,
                                       private val timestamp: Long,
                                       private val token: String?): BaseRequest<PostResult>() {


    override fun execute(
            api: ApiInterface,
            scheduler: SchedulerProvider,
            listener: RequestListener<PostResult>
    ) {
        // Created per call, so each execute owns its container and disposing it touches no other
        // request.
        val subscriptions = CompositeDisposable()
        subscriptions.add(
                api.shareProfile(
                        token,
                        ShareAPIType.UPDATE_PROFILE.shareApiId,
                        timestamp,
                        profile
                )
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe ( {
                            // Disposing before notifying stops any further emissions, so at most
                            // one callback reaches the listener for each execute.
                            postResult: PostResult -> subscriptions.dispose();
                            listener.onRequestSuccess(postResult)
                        }, { thr: Throwable -> subscriptions.dispose();
                                listener.onRequestFailed(thr)
                        }))


    }
}
