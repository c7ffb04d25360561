/*
 * Loads the metadata of a cover file, keyed by coverId and coverDeviceId, as a UserFileItem and
 * reports it to a RequestListener. execute subscribes to api.getFileMeta on scheduler.io() and
 * observes on scheduler.ui(). The subscription then disposes itself when its result or error
 * arrives.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.UserFileItem
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetFileMetaRequest(private val coverId: Int, private val coverDeviceId: Long,
                      private val token: String?) : BaseRequest<UserFileItem>() {



    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<UserFileItem>
    ) {
        // Each execute call creates its own disposable, so repeated runs get separate
        // subscriptions, and both callbacks below capture it to release it.
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
            api.getFileMeta(token, coverId, coverDeviceId)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({result ->
                    compositeDisposable.dispose()
                    listener.onRequestSuccess(result)
                }, {e ->
                    compositeDisposable.dispose()
                    listener.onRequestFailed(e) })
        )
    }
}
