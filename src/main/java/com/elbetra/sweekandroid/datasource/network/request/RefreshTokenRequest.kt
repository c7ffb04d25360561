/*
 * Asks the server for a new access token by sending the refresh request object together with the
 * current token, which may be null. The call runs on the io() scheduler, and the listener receives
 * either the returned TokenResponseObj or the error on the ui() scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class RefreshTokenRequest(
    private val refreshTokenRequestObj: RefreshTokenRequestObj,
    private val token: String?
): BaseRequest<TokenResponseObj>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<TokenResponseObj>
    ) {
        val disposable = CompositeDisposable()

        disposable.add(
            api.refreshAccessToken(
                token, refreshTokenRequestObj
            ).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({ obj ->
                    disposable.dispose()
                    // This class does not store the returned token; it only passes it on
                    // unchanged.
                    listener.onRequestSuccess(obj)

                }, { error ->
                    disposable.dispose()
                    listener.onRequestFailed(error)
                })
        )
    }
}
