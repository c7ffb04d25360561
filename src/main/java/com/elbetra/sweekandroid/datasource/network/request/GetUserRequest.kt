/*
 * Fetches the user for the given token and passes the User or the error to the listener, running
 * the call on the io scheduler and delivering on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.User
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetUserRequest(private val token: String?) : BaseRequest<User>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<User>) {
        val disposable = CompositeDisposable()

        // The token is passed as is, even when null. Each callback disposes the local composite
        // before notifying the listener.
        disposable.add(api.getUser(token)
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
