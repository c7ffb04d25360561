/*
 * Fetches messages for a token and reports the result to a RequestListener. It passes the sort
 * strings, limit and offset of an optional filter. The call runs on the io scheduler and its
 * callbacks on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetAllMessagesRequest(private val token: String?, private val filterObject: FilterObject?) : BaseRequest<MessageList>() {

    override fun execute(api:ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<MessageList>) {
        val disposable: CompositeDisposable? = CompositeDisposable()
        // When filterObject is null, the sort strings, limit and offset are all sent as null.
        disposable?.add(api.getAllMessages(
            token,
            filterObject?.sortByStrings,
            filterObject?.limit,
            filterObject?.offset)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                // Each execute builds its own container, so disposing it releases only this
                // subscription, and it does so before the listener is notified.
                disposable?.dispose()
                listener.onRequestSuccess(it)
            },{
                disposable?.dispose()
                listener.onRequestFailed(it)
            }))
    }

}
