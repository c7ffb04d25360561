/*
 * Fetches the FullySupportedLanguageList, which takes no parameters, and passes it to a
 * RequestListener. It uses the same pattern as the other requests here: subscribe on
 * scheduler.io(), observe on scheduler.ui(), then dispose in whichever callback fires.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.datasource.network.request.objects.FullySupportedLanguageList

import io.reactivex.disposables.CompositeDisposable

class GetFullySupportedLangRequest : BaseRequest<FullySupportedLanguageList>() {


    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<FullySupportedLanguageList>
    ) {
        val compositeDisposable = CompositeDisposable()
        // The listener runs on the scheduler.ui() scheduler. Disposing before notifying means no
        // later emission from this source can reach the listener after the first result or error.
        compositeDisposable.add(api.getFullySupportedLanguages()
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe({result ->
                compositeDisposable.dispose()
                listener.onRequestSuccess(result)
            }, {e ->
                compositeDisposable.dispose()
                listener.onRequestFailed(e) }))
    }
}
