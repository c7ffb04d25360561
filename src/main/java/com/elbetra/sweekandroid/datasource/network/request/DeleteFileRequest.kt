/*
 * Asks the api to delete one file, keyed by file id and device id with a nullable token, and
 * passes the result to a listener. Work is subscribed on the io scheduler and observed on the ui
 * scheduler, so both callbacks run there.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class DeleteFileRequest(private val fileId: Int, private val deviceId: Long, private val token: String?): BaseRequest<PostResult>() {
    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        val disposable = CompositeDisposable()

        disposable.add(api.deleteImage(token, fileId, deviceId)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                        {
                            // The subscription's container is disposed before the listener is
                            // told, so no live subscription remains while success is handled.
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
