/*
 * Sends a chapter through ApiInterface, calling updateChapter or shareChapter depending on the
 * isUpdate flag fixed at construction. Both private paths build the same pipeline: pass the token,
 * a ShareAPIType id, the caller's timestamp and the chapter, subscribe on the io scheduler and
 * observe on the ui scheduler, then dispose and hand the result or Throwable to the
 * RequestListener. Each execute call makes a fresh CompositeDisposable, so repeated calls start
 * separate subscriptions.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Chapter
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class PostChapterRequest(private val chapter: Chapter, private val timestamp: Long, private val isUpdate: Boolean,
                         private val token: String?) : BaseRequest<PostResult>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        // isUpdate = true goes to updateChapter with the UPDATE_CHAPTER id; false creates the
        // chapter through shareChapter with the CREATE_CHAPTER id.
        when(isUpdate) {
            true -> updateChapter(api, scheduler, listener)
            else -> createChapter(api, scheduler, listener)
        }
    }

    private fun updateChapter(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        // The container is local and is referenced only by the callbacks below, which dispose it
        // once a success or an error arrives.
        val disposable = CompositeDisposable()

        disposable.add(api.updateChapter(token, ShareAPIType.UPDATE_CHAPTER.getShareApiId(), timestamp, chapter)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({
                    disposable.dispose()
                    listener.onRequestSuccess(it)
                },{
                    disposable.dispose()
                    listener.onRequestFailed(it)
                })
        )
    }

    private fun createChapter(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<PostResult>) {
        val disposable = CompositeDisposable()

        disposable.add(api.shareChapter(token, ShareAPIType.CREATE_CHAPTER.getShareApiId(), timestamp, chapter)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({
                    disposable.dispose()
                    listener.onRequestSuccess(it)
                },{
                    disposable.dispose()
                    listener.onRequestFailed(it)
                })
        )
    }

}
