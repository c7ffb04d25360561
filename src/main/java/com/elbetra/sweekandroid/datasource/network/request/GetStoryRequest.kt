/*
 * Fetches one story by story id and device id, and passes the Story or the error to a
 * RequestListener. The execute method builds an Rx chain that runs on the io scheduler and
 * delivers on the ui scheduler. Inside either callback it disposes its own local
 * CompositeDisposable before notifying the listener, so no caller has to hold the subscription.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetStoryRequest(private val storyId: Int, private val deviceId: Long, private val token: String?, private val addAuthHeader: Boolean) : BaseRequest<Story>() {

    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<Story>) {
        val disposable = CompositeDisposable()
        // The token overload is used only when both conditions hold. For example, addAuthHeader
        // true with a null token goes to the else branch and sends no token.
        if(addAuthHeader && token != null){
            disposable.add(api.getStory(token, storyId, deviceId)
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.ui())
                    .subscribe({ response ->
                        disposable.dispose()
                        listener.onRequestSuccess(response)
                    }, { error ->
                        disposable.dispose()
                        listener.onRequestFailed(error)
                    })
            )
        }else{
            disposable.add(api.getStory(storyId, deviceId)
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.ui())
                    .subscribe({ response ->
                        disposable.dispose()
                        listener.onRequestSuccess(response)
                    }, { error ->
                        disposable.dispose()
                        listener.onRequestFailed(error)
                    })
            )
        }
    }
}
