/*
 * Sends a like for a comment, tagging the call with the LIKE_COMMENT share type id and a
 * timestamp. It reports the PostResult or the error to the listener on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class LikeCommentRequest(private val shareCommentObject: ShareCommentObject, private val token: String?) : BaseRequest<PostResult>() {
    /**
     * Captured in milliseconds once, when the request is constructed and not at execute time, so
     * running the same instance twice sends the same timestamp.
     */
    private val timestamp: Long = Date().time

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        val disposable = CompositeDisposable()

        disposable.add(api.likeComment(token,ShareAPIType.LIKE_COMMENT.shareApiId, timestamp,shareCommentObject)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({ response ->
                disposable.dispose()
                listener.onRequestSuccess(response)
            }, { error ->
                disposable.dispose()
                listener.onRequestFailed(error)
            })
        )
    }

}
