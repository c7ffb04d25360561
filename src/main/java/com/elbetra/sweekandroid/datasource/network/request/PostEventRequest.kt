/*
 * Shares an event through api.shareEvent with the token, the POST_EVENT share id, the
 * caller-supplied timestamp and the Event, subscribing on the io scheduler and observing on the ui
 * scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Event
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class PostEventRequest(private val event: Event, private val timestamp: Long, private val token: String?) : BaseRequest<PostResult>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        val disposable = CompositeDisposable()

        disposable.add(api.shareEvent(token, ShareAPIType.POST_EVENT.getShareApiId(), timestamp, event)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({
                    // In both branches dispose runs before the listener, so the subscription is
                    // already released when the listener callback starts, even if that callback
                    // throws.
                    disposable.dispose()
                    listener.onRequestSuccess(it)
                },{
                    disposable.dispose()
                    listener.onRequestFailed(it)
                })
        )
    }
}
