/*
 * Loads a single profile for a given id and device value and passes the result or the error to a
 * RequestListener. The API call is subscribed on the scheduler from io() and observed on the one
 * from ui(), and its subscription is held in a container local to execute.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class GetProfileRequest(private val token: String?, private val profileId: Int, private val profileDevice: Long) : BaseRequest<Profile>(){
    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<Profile>
    ) {
        // Each call gets a fresh container, so separate executions never share disposal state.
        val disposableSingle = CompositeDisposable()
        disposableSingle.add(api.getProfile(token, profileId, profileDevice).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({
            disposableSingle.dispose()
            listener.onRequestSuccess(result = it)
        }, {
            disposableSingle.dispose()
            listener.onRequestFailed(throwable = it)
        }))
    }
}
