/*
 * Fetches one chapter by chapterId and deviceId and reports the result to the listener. The token
 * is sent only when addAuthHeader is true. The request runs on the io scheduler, and the response
 * or error is delivered on the ui scheduler after the local container is disposed.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Chapter
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetChapterRequest(
    private val chapterId: Int,
    private val deviceId: Long,
    private var token: String?,
    private val addAuthHeader: Boolean
) : BaseRequest<Chapter>() {

    override fun execute(api:ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<Chapter>) {
        val disposable: CompositeDisposable? = CompositeDisposable()
        // Clearing the stored token is permanent for this instance. Since addAuthHeader never
        // changes, every later execute also sends a null token.
        if(!addAuthHeader){
            token = null
        }
        disposable?.add(api.getChapter(token, chapterId, deviceId)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                disposable?.dispose()
                listener.onRequestSuccess(it)
            },{
                disposable?.dispose()
                listener.onRequestFailed(it)
            }))
    }

}
