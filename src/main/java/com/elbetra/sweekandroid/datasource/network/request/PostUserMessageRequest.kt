/*
 * Sends a user message body to the server with the given token, which may be null and is passed on
 * unchanged. The API call subscribes on the scheduler from io(), and its result or error reaches
 * the listener on the scheduler from ui().
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.MessagePostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.PostMessageBody

import io.reactivex.disposables.CompositeDisposable

/**
 * This class handles the network call to the server to send a user message.
 */
class PostUserMessageRequest(
    private val token: String?,
    private val postMessageBody: PostMessageBody
): BaseRequest<MessagePostResult>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<MessagePostResult>
    ) {
        val disposable = CompositeDisposable()

        disposable.add(
            api.sendMessage(
                token, postMessageBody
            ).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({ result ->
                    disposable.dispose()
                    // The composite is disposed first, which releases the subscription before the
                    // listener runs, so each execute reports at most once.
                    listener.onRequestSuccess(result)
                }, { error ->
                    disposable.dispose()
                    listener.onRequestFailed(error)
                })
        )
    }

}
