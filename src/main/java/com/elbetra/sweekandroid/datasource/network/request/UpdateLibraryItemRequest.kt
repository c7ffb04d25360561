/*
 * Sends a LibraryItem to updateLibraryItem under the UPDATE_LIBRARY_ITEM share id, with a
 * timestamp supplied by the caller and an optional token passed through unchecked. The result
 * arrives as a PostResult on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.LibraryItem
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class UpdateLibraryItemRequest(
    private val libraryItem: LibraryItem,
    private val timestamp: Long,
    private val token: String?
): BaseRequest<PostResult>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {

        val compositeDisposable = CompositeDisposable()

        // A null token is forwarded to the API call. Unlike the share-content request, this
        // request raises no UnauthorizedException.
        compositeDisposable.add(api.updateLibraryItem(token, ShareAPIType.UPDATE_LIBRARY_ITEM.shareApiId, timestamp, libraryItem)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                compositeDisposable.dispose()
                listener.onRequestSuccess(it)
            },{
                compositeDisposable.dispose()
                listener.onRequestFailed(it)
            }))

    }
}
