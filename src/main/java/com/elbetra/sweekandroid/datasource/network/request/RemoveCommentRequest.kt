/*
 * Sends a delete-comment call for one comment and reports the single outcome to a RequestListener.
 * The constructor fixes the comment, an optional token and a timestamp. execute builds a
 * ShareCommentObject from the comment's server id and device, runs the API call on the io
 * scheduler, and passes the result or error to the listener on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Comment
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class RemoveCommentRequest(
    private val comment: Comment,
    private val token: String?
    ): BaseRequest<PostResult>() {

    /**
     * Epoch milliseconds taken when the request object is built, not when execute runs, so calling
     * execute twice sends the same value.
     */
    private val timestamp = Date().time

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {

        val shareObject = ShareCommentObject(comment.serverId, comment.device)
        val compositeDisposable = CompositeDisposable()

        compositeDisposable.add(api.removeComment(token, ShareAPIType.DELETE_COMMENT.shareApiId, timestamp, shareObject)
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
