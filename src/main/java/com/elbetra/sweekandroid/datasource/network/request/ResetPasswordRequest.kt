/*
 * Posts a ResetPasswordObj to the reset-password endpoint and delivers the String reply or the
 * error to the listener on the ui scheduler. It sends no token and no timestamp.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.ResetPasswordObj
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class ResetPasswordRequest(
    private val resetPasswordObj: ResetPasswordObj
): BaseRequest<String>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<String>) {

        val compositeDisposable = CompositeDisposable()

        compositeDisposable.add(api.resetPassword(resetPasswordObj)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                compositeDisposable.dispose()
                listener.onRequestSuccess(it)
            }, {
                // Errors go straight to onRequestFailed unchanged; nothing here retries them or
                // maps them to other types.
                compositeDisposable.dispose()
                listener.onRequestFailed(it)
            }))
    }
}
