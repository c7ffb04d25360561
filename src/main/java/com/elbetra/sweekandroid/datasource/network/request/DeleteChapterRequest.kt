/*
 * Deletes a chapter identified by its id paired with a device value, sending the caller's
 * timestamp and token. The PostResult or the error reaches the listener on the ui scheduler, after
 * the subscription has been disposed.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey

import io.reactivex.disposables.CompositeDisposable

/**
 * chapterId and chapterDevice are wrapped together into one ObjectCompositeKey request body. The
 * timestamp is sent as given and is not recomputed.
 */
class DeleteChapterRequest(
    private val chapterId: Int,
    private val chapterDevice: Long,
    private val timestamp: Long,
    private val token: String?
) : BaseRequest<PostResult>() {


    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        // A new container is created on each call and never returned, so each execute is its own
        // subscription.
        val disposable = CompositeDisposable()
        disposable.add(
            api.deleteChapter(token, ShareAPIType.DELETE_CHAPTER.shareApiId, timestamp, ObjectCompositeKey(chapterId, chapterDevice))
                .subscribeOn(scheduler.io()).observeOn(scheduler.ui())
                .subscribe({ result: PostResult ->
                    disposable.dispose()
                    listener.onRequestSuccess(result)
                }, { e: Throwable ->
                    disposable.dispose()
                    listener.onRequestFailed(e)
                })
        )
    }
}
