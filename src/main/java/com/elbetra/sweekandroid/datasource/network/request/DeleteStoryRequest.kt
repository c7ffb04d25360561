/*
 * Deletes a story identified by a composite key of story id and device, sending a nullable token,
 * a timestamp and the share api id of the delete-story type, then reports the outcome to a
 * listener on the ui scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey

import io.reactivex.disposables.CompositeDisposable

class DeleteStoryRequest(private val storyId: Int, private val storyDevice: Long, private val timestamp: Long, private val token: String?): BaseRequest<PostResult>() {
    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        val disposable = CompositeDisposable()

        // The story id and device are wrapped together in one ObjectCompositeKey, while the share
        // api id comes from the DELETE_STORY entry rather than being passed in by the caller.
        disposable.add(api.deleteStory(token, ShareAPIType.DELETE_STORY.getShareApiId(), timestamp, ObjectCompositeKey(storyId, storyDevice))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                        {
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
