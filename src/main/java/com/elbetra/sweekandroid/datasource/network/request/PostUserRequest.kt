/*
 * Posts a user body to the server with no token, following the same pattern as the other requests:
 * network work on the io() scheduler, listener callbacks on the ui() scheduler, and a
 * CompositeDisposable for each call.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostUserRequestBody
import com.elbetra.sweekandroid.datamodels.UserPostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class PostUserRequest(
    private val user: PostUserRequestBody
): BaseRequest<UserPostResult>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<UserPostResult>) {
        val disposable = CompositeDisposable()

        disposable.add(
            api.postUser(user).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({ result ->
                    disposable.dispose()
                    listener.onRequestSuccess(result)
                }, { error ->
                    disposable.dispose()
                    // The error is handed to the listener as it is, with no retry or mapping here.
                    listener.onRequestFailed(error)
                })
        )
    }
}
