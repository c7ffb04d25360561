/*
 * Callback the database jobs use to report back; each job posts exactly one of these two calls on
 * the main thread.
 */
package com.elbetra.sweekandroid.datasource.local.listeners

import com.elbetra.sweekandroid.datamodels.generic.DbObject
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult

interface DbOperationListener<T : DbObject> {
    fun onFailed()
    fun onSuccess(dbOperationResult: DbOperationResult<T>)
}
