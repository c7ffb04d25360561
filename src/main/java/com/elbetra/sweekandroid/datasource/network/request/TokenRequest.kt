/*
 * Exchanges a TokenRequestObj for a TokenResponseObj through requestAccessToken, doing the network
 * work on io and calling the listener on ui. It takes no token or timestamp; the request object
 * carries everything passed to the call.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.TokenRequestObj
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class TokenRequest(
    private val tokenRequestObj: TokenRequestObj
): BaseRequest<TokenResponseObj>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<TokenResponseObj>) {

        val compositeDisposable = CompositeDisposable()

        compositeDisposable.add(api.requestAccessToken(tokenRequestObj)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                // The subscription is disposed before the listener is notified, so it is no longer
                // held if the listener starts another request.
                compositeDisposable.dispose()
                listener.onRequestSuccess(it)
            },{
                compositeDisposable.dispose()
                listener.onRequestFailed(it)
            }))
    }
}
