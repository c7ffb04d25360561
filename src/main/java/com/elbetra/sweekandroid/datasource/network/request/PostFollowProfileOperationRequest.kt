/*
 * Sends a follow or unfollow call for one profile key and passes the single outcome to a listener.
 * execute picks the call from isFollow, which is fixed at construction. Each helper builds its own
 * CompositeDisposable, subscribes on the io scheduler and delivers on the ui scheduler. Whichever
 * callback fires disposes that container before notifying the listener. Nothing is shared between
 * runs, so each execute makes a separate call.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey

import io.reactivex.disposables.CompositeDisposable

class PostFollowProfileOperationRequest(
    private val token : String?,
    private val objectCompositeKey: ObjectCompositeKey,
    private val isFollow : Boolean
) : BaseRequest<PostResult>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        // true routes to followProfile and false to unfollowProfile; both pass the same token and
        // key, and the token is passed on unchanged even when null.
        if (isFollow) {
            followProfile(api, scheduler, listener)
        } else {
            unfollowProfile(api, scheduler, listener)
        }
    }

    private fun followProfile(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        val disposable = CompositeDisposable()
        disposable.add(
            api.followProfile(token, objectCompositeKey)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                    { result ->
                        disposable.dispose()
                        // The container is already disposed here, so the subscription is released
                        // before the listener runs; the failure branch below follows the same
                        // order.
                        listener.onRequestSuccess(result)
                    },
                    { error ->
                        disposable.dispose()
                        listener.onRequestFailed(error)
                    }
                )
        )
    }

    private fun unfollowProfile(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        val disposable = CompositeDisposable()
        disposable.add(
            api.unfollowProfile(token, objectCompositeKey)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                    { result ->
                        disposable.dispose()
                        listener.onRequestSuccess(result)
                    },
                    { error ->
                        disposable.dispose()
                        listener.onRequestFailed(error)
                    }
                )
        )
    }
}
