/*
 * Posts JSON content to the share endpoint chosen by shareApiId. execute checks the token first.
 * Without a token it fails through the listener and makes no network call. Otherwise it wraps the
 * JSON in an OkHttp RequestBody, runs the call on io and reports on ui.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.exception.UnauthorizedException
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MediaType
import okhttp3.RequestBody

class ShareContentRequest(
    private val shareApiId: Int,
    private val jsonContent: String,
    private val timestamp: Long,
    private val token: String?
    ): BaseRequest<PostResult>() {
        override fun execute(
            api: ApiInterface,
            scheduler: SchedulerProvider,
            listener: RequestListener<PostResult>
        ) {

            // A null token is reported as UnauthorizedException on the calling thread, before any
            // scheduler is involved; the else branch can then use token as non-null.
            if(token == null)
                listener.onRequestFailed(UnauthorizedException())
            else {
                // jsonContent is sent as-is and is not parsed or checked here. With no charset in
                // the media type, OkHttp encodes the string as UTF-8.
                val body = RequestBody.create(
                    MediaType.parse("application/json"), jsonContent
                )

                val compositeDisposable = CompositeDisposable()

                compositeDisposable.add(
                    api.shareContent(token, shareApiId, timestamp, body)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe({
                            compositeDisposable.dispose()
                            listener.onRequestSuccess(it)
                        }, {
                            compositeDisposable.dispose()
                            listener.onRequestFailed(it)
                        })
                )
            }
        }
    }
