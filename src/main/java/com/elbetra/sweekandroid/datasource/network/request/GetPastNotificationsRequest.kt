/*
 * Loads past notifications as a NotificationMessageList for the given token, filtered and sorted
 * by an optional FilterObject. The outcome goes to a RequestListener on scheduler.ui(), and the
 * subscription disposes itself after the result or error.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.NotificationMessageList
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetPastNotificationsRequest(private val token: String?, private val filterObject: FilterObject?) : BaseRequest<NotificationMessageList>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<NotificationMessageList>
    ) {
        val compositeDisposable = CompositeDisposable()
        // Only filterByJson and sortByStrings are sent here, never limit or offset. A null
        // filterObject sends null for both, giving getPastNotifications(token, null, null).
        val filterBy = filterObject?.filterByJson
        val sortBy = filterObject?.sortByStrings
        compositeDisposable.add(api.getPastNotifications(token, filterBy, sortBy)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({result ->
                compositeDisposable.dispose()
                listener.onRequestSuccess(result)
            }, {e ->
                compositeDisposable.dispose()
                listener.onRequestFailed(e) })
        )
    }
}
