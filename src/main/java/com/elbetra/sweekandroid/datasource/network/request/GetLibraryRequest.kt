/*
 * Requests library items as a LibraryItemsList for the given token, shaping the query from an
 * optional FilterObject. Sorting and paging values are read from the filter before the call. The
 * result or error then goes to a RequestListener on scheduler.ui(), and the subscription disposes
 * itself.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.LibraryItemsList
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetLibraryRequest(private val token: String?, private val filterObject: FilterObject?) :
    BaseRequest<LibraryItemsList>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<LibraryItemsList>
    ) {
        val compositeDisposable = CompositeDisposable()
        // With a null filterObject all three values are null, so the call becomes
        // getLibrary(token, null, null, null). Only sorting and paging are taken from the filter,
        // and filterByJson is not sent.
        val sortBy = filterObject?.sortByStrings
        val limit = filterObject?.limit
        val offset = filterObject?.offset
        compositeDisposable.add(api.getLibrary(token, sortBy, limit, offset)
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
