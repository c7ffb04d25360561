/*
 * Sends a story to the server, either as a new story or as an update of an existing one, depending
 * on the isUpdate flag set at construction. execute routes to updateStory or createStory. Both
 * pass the token, a share type id, the timestamp and the story to the API. Both run the call on
 * the scheduler from io() and deliver the outcome on the one from ui(). Each call keeps its own
 * CompositeDisposable and disposes it as soon as a result or error arrives, so the listener hears
 * back at most once per execute.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

/**
 * This class handles the network call to the server to save a story.
 */
class PostStoryRequest(
    private val story: Story,
    private val timestamp: Long,
    private val isUpdate: Boolean,
    private val token: String?
): BaseRequest<PostResult>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        // When isUpdate is true, the story goes to the API's updateStory with UPDATE_STORY; when
        // false, it goes to shareStory with CREATE_STORY. The two paths differ only in those two
        // choices.
        if (isUpdate) {
            updateStory(
                api = api,
                scheduler = scheduler,
                listener = listener
            )
        } else {
            createStory(
                api = api,
                scheduler = scheduler,
                listener = listener
            )
        }
    }

    private fun updateStory(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>,
    ) {
        // This composite is local to this call, so no other request shares or cancels it.
        val disposable = CompositeDisposable()

        disposable.add(
            api.updateStory(
                token,
                ShareAPIType.UPDATE_STORY.shareApiId,
                timestamp,
                story
            ).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({ result ->
                    disposable.dispose()
                    listener.onRequestSuccess(result)
                }, { error ->
                    disposable.dispose()
                    listener.onRequestFailed(error)
                })
        )
    }

    private fun createStory(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        val disposable = CompositeDisposable()

        disposable.add(
            api.shareStory(
                token,
                ShareAPIType.CREATE_STORY.shareApiId,
                timestamp,
                story
            ).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({ result ->
                    disposable.dispose()
                    listener.onRequestSuccess(result)
                }, { error ->
                    disposable.dispose()
                    listener.onRequestFailed(error)
                })
        )
    }
}
