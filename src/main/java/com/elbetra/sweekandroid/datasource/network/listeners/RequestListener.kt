/*
 * Two-callback request contract; T may be nullable, so success can carry null.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

interface RequestListener<T : Any?> {
    fun onRequestSuccess(result: T)
    fun onRequestFailed(throwable: Throwable)
}
