/*
 * Fetches story metadata through one api call in two modes chosen by showPrivate at construction.
 * With showPrivate, execute sends the stored filter unchanged, and every filter value is null when
 * no filter was given. Otherwise it first forces published = true onto the filter, creating the
 * filter and its filter-by part when missing, then sends it. Both paths subscribe on the io
 * scheduler, observe on the ui scheduler, dispose their local container and then notify the
 * listener. The filter may be the caller's own instance, so the published flag stays set on it
 * after execute.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.StoryMetadataList
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.ui.filtering.FilterByObject
import com.elbetra.sweekandroid.ui.filtering.FilterObject

import io.reactivex.disposables.CompositeDisposable

class GetAllStoryMetadatasRequest: BaseRequest<StoryMetadataList> {
    private var token: String? = null
    private var filterObject: FilterObject? = null
    /**
     * Selects the path in execute: true sends the filter as given, false restricts the query to
     * published stories.
     */
    private var showPrivate = false

    constructor(token: String?, showPrivate: Boolean): super(){
        this.token = token
        this.showPrivate = showPrivate
    }

    constructor(filterObject: FilterObject?, token: String?, showPrivate: Boolean): super(){
        this.filterObject = filterObject
        this.token = token
        this.showPrivate = showPrivate
    }

    override fun execute(api:ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<StoryMetadataList>) {
        if(showPrivate){
            showPrivate(api, scheduler, listener)
        }else {
            // Non-private listings are restricted to published stories
            var filterByObject = filterObject?.filterByObject
            // Example: a filter that already has a filterByObject keeps its other fields and only
            // gets published set to true. A filter whose filterByObject is null falls to the else
            // branch.
            if (filterObject != null && filterByObject != null) filterByObject.apply { published = true }
            else {
                // The first constructor leaves filterObject null, so one is created here. A new
                // FilterByObject carrying only published = true then replaces any missing one.
                if (filterObject == null) filterObject = FilterObject()
                filterByObject = FilterByObject()
                filterByObject?.published = true
                filterObject?.filterByObject = filterByObject
            }
            showStoryMetadatas(api, scheduler, listener)
        }
    }

    private fun showPrivate(api:ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<StoryMetadataList>){
        val disposable: CompositeDisposable? = CompositeDisposable()
        // filterObject may be null on this path, and then limit, offset, sort, filter and search
        // are all sent as null.
        disposable?.add(api.getStorymetadatas(
            token,
            filterObject?.limit,
            filterObject?.offset,
            filterObject?.sortByStrings,
            filterObject?.filterByJson,
            filterObject?.searchByJson)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                disposable?.dispose()
                listener.onRequestSuccess(it)
            },{
                disposable?.dispose()
                listener.onRequestFailed(it)
            }))
    }

    private fun showStoryMetadatas(api:ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<StoryMetadataList>){
        val disposable: CompositeDisposable? = CompositeDisposable()
        // The !! assertions hold because the non-private branch of execute always assigns
        // filterObject before calling this method.
        disposable?.add(api.getStorymetadatas(
            token,
            filterObject!!.limit,
            filterObject!!.offset,
            filterObject!!.sortByStrings,
            filterObject!!.filterByJson,
            filterObject!!.searchByJson)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({
                disposable?.dispose()
                listener.onRequestSuccess(it)
            },{
                disposable?.dispose()
                listener.onRequestFailed(it)
            }))
    }

}
