package com.elbetra.sweekandroid.datasource.network.listeners

interface RequestListener<T : Any?> {
    fun onRequestSuccess(obj: T)
    fun onRequestFailed(error: Throwable)
}
