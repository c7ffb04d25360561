/*
 * Fetches a list of stories, either filtered and paged or unfiltered, and reports the list or the
 * failure to a RequestListener. The nullable FilterObject chooses between two getStories calls.
 * Both branches then subscribe on the io() scheduler, observe on ui(), and dispose the per-call
 * container before the listener is notified.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.StoryList
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetStoriesRequest(
    private val filterObject: FilterObject?,
    private val token: String?
) : BaseRequest<StoryList>() {
    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<StoryList>
    ) {
        val disposable = CompositeDisposable()
        // When a filter is present, its limit, offset, sort strings, filter JSON and search JSON
        // are passed by position, so this order must match the parameter order of getStories.
        if (filterObject != null) {
            disposable.add(
                api.getStories(
                    token,
                    filterObject.limit,
                    filterObject.offset,
                    filterObject.sortByStrings,
                    filterObject.filterByJson,
                    filterObject.searchByJson
                )
                    .subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                    .subscribe(
                        {
                            disposable.dispose()
                            listener.onRequestSuccess(result = it)
                        },
                        {
                            disposable.dispose()
                            listener.onRequestFailed(throwable = it)
                        }
                    )
            )
        } else {
            // With no filter, only the token is sent, and no paging, sort, filter or search values
            // are passed.
            disposable.add(api.getStories(token)
                .subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                .subscribe(
                    {
                        disposable.dispose()
                        listener.onRequestSuccess(result = it)
                    },
                    {
                        disposable.dispose()
                        listener.onRequestFailed(throwable = it)
                    }
                )
            )
        }
    }
}
