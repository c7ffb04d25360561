/*
 * Posts a comment through api.addComment with the caller's token, the ADD_COMMENT share id, a
 * timestamp and the ShareCommentObject. The call runs on the io scheduler, and the Comment or
 * Throwable is reported to the listener on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Comment
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class PostCommentRequest(private val shareCommentObject: ShareCommentObject, private val token: String?) : BaseRequest<Comment>() {

    /**
     * Captured once, in milliseconds since the epoch, when the request object is built, so
     * executing the same instance twice sends the same timestamp.
     */
    private val timestamp = Date().time

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<Comment>) {
        val disposable = CompositeDisposable()

        disposable.add(api.addComment(token, ShareAPIType.ADD_COMMENT.getShareApiId(), timestamp, shareCommentObject)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({
                    disposable.dispose()
                    listener.onRequestSuccess(it)
                },{
                    disposable.dispose()
                    listener.onRequestFailed(it)
                })
        )
    }
}
