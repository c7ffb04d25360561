/*
 * Deletes a conversation by id, wrapped in a DeleteMessageBody, and passes the PostResult or the
 * error to the listener once the response arrives on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.DeleteMessageBody

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class DeleteConversationRequest(
    private val token: String?,
    private val conversationId: String
) : BaseRequest<PostResult>() {


    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        val disposable = CompositeDisposable()
        // Unlike the other requests, this one reads the timestamp from the clock at execute time,
        // in epoch milliseconds, so re-executing one instance sends a fresh value.
        disposable.add(
            api.deleteConversation(token, ShareAPIType.DELETE_CONVERSATION.shareApiId, Date().time, DeleteMessageBody(conversationId))
                .subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                .subscribe({ result: PostResult ->
                    disposable.dispose()
                    listener.onRequestSuccess(result)
                }, { e: Throwable ->
                    disposable.dispose()
                    // Errors, including HTTP failures, reach onRequestFailed as the unchanged
                    // Throwable after disposal.
                    listener.onRequestFailed(e)
                })
        )
    }
}
