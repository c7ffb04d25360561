/*
 * Asks the server for its version item and passes the outcome to a RequestListener. Like the other
 * requests, it subscribes on the io() scheduler, observes on ui(), and disposes its per-call
 * container before either callback runs.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.ServerVersionItem
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetServerVersionRequest : BaseRequest<ServerVersionItem>() {
    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<ServerVersionItem>
    ) {
        val disposable = CompositeDisposable()
        // The call takes no arguments, so every execution sends the same request.
        disposable.add(api.getServerVersion().subscribeOn(scheduler.io()).observeOn(scheduler.ui())
            .subscribe({
                disposable.dispose()
                listener.onRequestSuccess(it)
            }, {
                disposable.dispose()
                listener.onRequestFailed(it)
            }))

    }
}
