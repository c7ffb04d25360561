/*
 * Fetches interactions on stories, optionally narrowed by a filter, and forwards the list or the
 * error to a RequestListener. Unlike the stories request, it uses one call for both cases. It
 * subscribes on the io() scheduler, observes on ui(), and disposes its local container before
 * notifying the listener.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.StoryInteractionList
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetStoryInteractionsRequest(
    private val filterObject: FilterObject?,
    private val token: String?
) : BaseRequest<StoryInteractionList>() {
    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<StoryInteractionList>
    ) {
        val disposableSingle = CompositeDisposable()
        // Safe calls turn a null filterObject into null for every filter argument. The order here
        // is filter JSON, sort strings, limit, offset, which differs from getStories and must
        // match the parameters of getStoryInteractions.
        disposableSingle.add(
            api.getStoryInteractions(
                token,
                filterObject?.filterByJson,
                filterObject?.sortByStrings,
                filterObject?.limit,
                filterObject?.offset
            ).subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                .subscribe(
                    {
                        disposableSingle.dispose()
                        listener.onRequestSuccess(result = it)
                    },
                    {
                        disposableSingle.dispose()
                        listener.onRequestFailed(throwable = it)
                    }
                )
        )
    }
}
