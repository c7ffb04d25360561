/*
 * Requests deletion of the current account with no arguments and reports the result to a listener,
 * running the call on the io scheduler and the callbacks on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class DeleteMyAccountRequest : BaseRequest<PostResult>() {
    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        val disposable = CompositeDisposable()

        disposable.add(api.deleteAccount()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                        {
                            if (!disposable.isDisposed)
                                disposable.dispose()
                            listener.onRequestSuccess(it)
                        },
                        {
                            // On failure the container is disposed without the isDisposed check
                            // used on success; a repeated dispose call on a CompositeDisposable
                            // has no further effect.
                            disposable.dispose()
                            listener.onRequestFailed(it)
                        }
                ))
    }
}
