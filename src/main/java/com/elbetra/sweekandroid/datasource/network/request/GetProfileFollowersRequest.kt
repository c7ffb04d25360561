/*
 * Loads one page of followers for the object identified by objectCompositeKey as a ProfileList and
 * hands it to a RequestListener. Paging comes from a required FilterObject's limit and offset. The
 * chain subscribes on scheduler.io(), observes on scheduler.ui(), and disposes its own
 * subscription in whichever callback fires.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.ProfileList
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetProfileFollowersRequest(private val token: String?,
                                private val objectCompositeKey: ObjectCompositeKey,
                                 private val filterObject: FilterObject
) : BaseRequest<ProfileList>(){

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<ProfileList>
    ) {
        val compositeDisposable = CompositeDisposable()
        // filterObject is non-null in this class, so limit and offset are always passed, though
        // they may themselves be null if FilterObject allows it. Its sortByStrings and
        // filterByJson are never read, so sorting or filtering set on it has no effect on this
        // request.
        compositeDisposable.add(api.getAllFollowers(
            token,
            objectCompositeKey,
            filterObject.limit,
            filterObject.offset
        )
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({result ->
                compositeDisposable.dispose()
                listener.onRequestSuccess(result)
            }, {t ->
                compositeDisposable.dispose()
                listener.onRequestFailed(t) })
        )
    }
}
