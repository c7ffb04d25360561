/*
 * Fetches the comments of the story identified by storyId and storyDevice, with an optional token.
 * The request runs on the io scheduler, and the response object or error is passed to the listener
 * on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject

import io.reactivex.disposables.CompositeDisposable

class GetCommentsRequest(
    private val token: String?,
    private val storyId: Int,
    private val storyDevice: Long
): BaseRequest<GetCommentsResponseObject>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<GetCommentsResponseObject>
    ) {
        val disposable: CompositeDisposable? = CompositeDisposable()
        // Each call adds its subscription to a new container, so separate executions do not share
        // or cancel each other's work.
        disposable?.add(api.getStoryComments(
            token,
            storyId,
            storyDevice)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                // Disposal comes before notification, so the listener always runs with this
                // subscription already released.
                disposable?.dispose()
                listener.onRequestSuccess(it)
            },{
                disposable?.dispose()
                listener.onRequestFailed(it)
            }))
    }

}
