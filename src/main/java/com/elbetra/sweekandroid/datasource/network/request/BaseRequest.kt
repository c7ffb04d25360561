package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

/**
 * Base class for requests executed against the [ApiInterface]. The result of
 * a request is delivered to its [RequestListener].
 */
abstract class BaseRequest<T> {

    /**
     * Executes the request on the given [scheduler] and reports the result to
     * the [listener].
     */
    abstract fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<T>)

}
