/*
 * Posts the LoginWithFbObject through api.postFbUser on the io scheduler, then reports the
 * resulting UserPostResult, or the Throwable on failure, to the listener on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.LoginWithFbObject
import com.elbetra.sweekandroid.datamodels.UserPostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class PostFbUserRequest(private val loginWithFbObject: LoginWithFbObject) : BaseRequest<UserPostResult>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<UserPostResult>) {
        val disposable = CompositeDisposable()

        // Unlike the other post requests here, no token, share id or timestamp is passed; the
        // login object is the only argument.
        disposable.add(api.postFbUser(loginWithFbObject)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({
                    disposable.dispose()
                    listener.onRequestSuccess(it)
                },{
                    disposable.dispose()
                    listener.onRequestFailed(it)
                })
        )
    }
}
