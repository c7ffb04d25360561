/*
 * Reports a story interaction event, choosing the signed-in or the anonymous share endpoint by
 * whether a token is present. Both paths tag the event with the story-interaction type id and a
 * timestamp fixed when the object is built. Both then follow the same pattern: subscribe on io,
 * observe on ui, dispose the per-call container, then tell the listener.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class PostStoryInteractionRequest(
    private val storyInteractionObject : ShareStoryInteractionObject,
    private val token : String?
) : BaseRequest<PostResult>() {

    /**
     * Milliseconds since the epoch, taken once at construction; running execute later, or twice,
     * reuses this value instead of the time of sending.
     */
    private val timestamp = Date().time

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<PostResult>
    ) {
        val disposable = CompositeDisposable()
        // token is a private val, so this null check smart-casts it for the signed-in call; a null
        // token takes the else branch, which sends no token at all.
        if (token != null) {
            disposable.add(
                api.shareStoryInteractionEvent(
                    token,
                    ShareAPIType.STORY_INTERACTION.shareApiId,
                    timestamp,
                    storyInteractionObject
                )
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.ui())
                    .subscribe(
                        { result ->
                            disposable.dispose()
                            listener.onRequestSuccess(result)
                        },
                        { error ->
                            disposable.dispose()
                            listener.onRequestFailed(error)
                        }
                    )
            )
        } else {
            disposable.add(
                api.shareNotLoggedStoryInteractionEvent(
                    ShareAPIType.STORY_INTERACTION.shareApiId,
                    timestamp,
                    storyInteractionObject
                )
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.ui())
                    .subscribe(
                        { result ->
                            disposable.dispose()
                            // Same outcome handling as the signed-in branch: the container is
                            // disposed first, then the listener is called.
                            listener.onRequestSuccess(result)
                        },
                        { error ->
                            disposable.dispose()
                            listener.onRequestFailed(error)
                        }
                    )
            )
        }


    }

}
