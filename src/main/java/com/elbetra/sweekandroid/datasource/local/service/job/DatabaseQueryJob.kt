/*
 * Runs one read query on the service worker. DbQueryFactory picks the query object from
 * queryParam, that object runs against the DatabaseHelper, and the result is posted to the
 * listener on the main thread.
 */
package com.elbetra.sweekandroid.datasource.local.service.job

import android.os.Handler
import android.os.Looper
import com.elbetra.sweekandroid.datamodels.generic.DbObject
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult
import com.elbetra.sweekandroid.datasource.local.generic.DbQueryFactory
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper

class DatabaseQueryJob<T : DbObject>(
        private val queryParam: QueryParam,
        private val databaseHelper: DatabaseHelper,
        private val dbOperationListener: DbOperationListener<T>?) : DatabaseJob() {

    private val handler = Handler(Looper.getMainLooper())

    override fun startWork() {
        try {
            val queryService = DbQueryFactory().getDbQuery(queryParam)
            // The cast to T is unchecked, so a wrong T surfaces only when the listener uses the
            // result. There is no null branch here: a null from processQuery fails this cast to a
            // non-null type, and the catch below turns that into onFailed.
            val queryResult: DbOperationResult<T> = queryService.processQuery(databaseHelper) as DbOperationResult<T>
            handler.post { dbOperationListener?.onSuccess(queryResult) }
        } catch (e: Exception) {
            e.printStackTrace()
            handler.post { dbOperationListener?.onFailed() }
        }

    }
}
