/*
 * Loads a user's messages as a MessageList and reports the outcome through the listener on the ui
 * scheduler. It sends the user id and token together with the optional filter's sort strings,
 * limit and offset.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetUserMessagesRequest(private val token: String?,private val filterObject: FilterObject?,private val userId: String) : BaseRequest<MessageList>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<MessageList>) {

        val disposable = CompositeDisposable()

        // When filterObject is null, the sort, limit and offset arguments are all passed as null.
        disposable.add(api.getUserMessages(token,userId,filterObject?.sortByStrings,filterObject?.limit,filterObject?.offset)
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
