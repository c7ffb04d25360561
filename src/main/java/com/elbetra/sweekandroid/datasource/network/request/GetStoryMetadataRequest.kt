/*
 * Loads metadata for one story, identified by story id and device value, and reports the result or
 * the failure to a RequestListener. It subscribes on the io() scheduler, delivers on ui(), and
 * disposes a per-call container before the listener runs.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.StoryMetadata
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetStoryMetadataRequest(private val storyId: Int, private val deviceId: Long, private val token: String?) : BaseRequest<StoryMetadata>(){
    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<StoryMetadata>
    ) {
        val disposable = CompositeDisposable()
        disposable.add(
            api.getStorymetadata(token, storyId, deviceId)
                .subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                .subscribe(
                    {
                        disposable.dispose()
                        listener.onRequestSuccess(result = it)
                    },
                    {
                        disposable.dispose()
                        listener.onRequestFailed(throwable = it)
                    }
                )
        )
    }
}
