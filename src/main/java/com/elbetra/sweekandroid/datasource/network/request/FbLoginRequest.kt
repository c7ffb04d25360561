/*
 * Sends the login data held in LoginWithFbObject to the api and hands the returned
 * TokenResponseObj to a listener, with the call on the io scheduler and both callbacks on the ui
 * scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.LoginWithFbObject
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class FbLoginRequest(private val loginWithFbObject: LoginWithFbObject): BaseRequest<TokenResponseObj>() {
    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<TokenResponseObj>) {
        val disposable = CompositeDisposable()

        disposable.add(api.loginWithFb(loginWithFbObject)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                        {
                            // If the result arrives synchronously before add runs, the container
                            // is already disposed here; CompositeDisposable then disposes the
                            // subscription as soon as it is added.
                            if (!disposable.isDisposed)
                                disposable.dispose()
                            listener.onRequestSuccess(it)
                        },
                        {
                            disposable.dispose()
                            listener.onRequestFailed(it)
                        }
                ))
    }
}
