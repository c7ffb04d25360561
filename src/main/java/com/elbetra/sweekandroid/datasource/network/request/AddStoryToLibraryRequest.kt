/*
 * Posts a library item to the add-story-to-library endpoint and reports the PostResult or the
 * error to a RequestListener. The call runs on the io scheduler and its result is observed on the
 * ui scheduler. The subscription is disposed before the listener is told the outcome.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.LibraryItem
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class AddStoryToLibraryRequest(
    private val token: String?,
    private val libraryItem: LibraryItem,
    private val timestamp: Long
) : BaseRequest<PostResult>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        // The container is local and execute returns nothing, so callers have no handle with which
        // to cancel the call.
        val disposable = CompositeDisposable()
        disposable.add(
            api.addStoryToLibrary(token, ShareAPIType.ADD_STORY_TO_LIBRARY.shareApiId, timestamp, libraryItem)
                .subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                .subscribe({ result: PostResult ->
                    disposable.dispose()
                    // Disposal happens first, so the listener runs only after the subscription has
                    // been released.
                    listener.onRequestSuccess(result)
                }, { e: Throwable ->
                    disposable.dispose()
                    listener.onRequestFailed(e)
                })
        )
    }
}
