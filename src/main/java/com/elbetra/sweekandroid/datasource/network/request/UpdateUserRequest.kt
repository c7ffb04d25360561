/*
 * Sends an updated user to the server and hands the UserPostResult, or the error, to a
 * RequestListener. execute calls api.updateUser with the optional token, subscribes on the
 * scheduler's io() and observes on its ui(). It then disposes the per-call CompositeDisposable in
 * whichever callback runs first.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.User
import com.elbetra.sweekandroid.datamodels.UserPostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class UpdateUserRequest constructor(private val user: User,
                                       private val token: String?): BaseRequest<UserPostResult>() {


    override fun execute(
            api: ApiInterface,
            scheduler: SchedulerProvider,
            listener: RequestListener<UserPostResult>
    ) {
        val subscriptions = CompositeDisposable()
        subscriptions.add(
                api.updateUser(token, user)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe ( {
                            // Disposing here ends the subscription, so the listener hears back
                            // once per execute.
                            postResult: UserPostResult -> subscriptions.dispose();
                            listener.onRequestSuccess(postResult)
                        }, { thr: Throwable -> subscriptions.dispose();
                            listener.onRequestFailed(thr)
                        }))


    }
}
