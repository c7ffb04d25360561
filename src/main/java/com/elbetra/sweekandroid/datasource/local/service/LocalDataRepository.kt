/*
 * Entry point for local database work. Each call wraps its request, the shared DatabaseHelper and
 * an optional listener in a DatabaseJob and hands it to DatabaseJobIntentService. The call returns
 * as soon as the job is queued, and the database work runs later on the service's worker thread.
 * Results reach the listener through the job's post to the main thread. Jobs are queued in the
 * order the calls are made.
 */
package com.elbetra.sweekandroid.datasource.local.service

import android.content.Context
import com.elbetra.sweekandroid.datamodels.generic.DbObject
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper
import com.elbetra.sweekandroid.datasource.local.service.job.DatabaseClearJob
import com.elbetra.sweekandroid.datasource.local.service.job.DatabaseDeleteJob
import com.elbetra.sweekandroid.datasource.local.service.job.DatabaseInsertJob
import com.elbetra.sweekandroid.datasource.local.service.job.DatabaseQueryJob
import com.elbetra.sweekandroid.datasource.local.service.job.DatabaseUpdateJob

class LocalDataRepository(private val context: Context, private val databaseHelper: DatabaseHelper) {

    /**
     * A null listener still lets the insert run; the outcome just goes unreported.
     */
    fun <T : DbObject> makeDbInsert(insertObj: DbInsertObj<T>, dbOperationListener: DbOperationListener<T>?) {
        val insertJob = DatabaseInsertJob(insertObj, databaseHelper, dbOperationListener)
        DatabaseJobIntentService.enqueueWork(context, insertJob)
    }

    /**
     * T is not checked against the query. The job casts the query result to DbOperationResult<T>
     * without checking, so the caller must choose the type the query actually produces.
     */
    fun <T : DbObject> makeDbQuery(param: QueryParam, dbOperationListener: DbOperationListener<T>?) {
        val queryJob = DatabaseQueryJob(param, databaseHelper, dbOperationListener)
        DatabaseJobIntentService.enqueueWork(context, queryJob)
    }

    fun <T : DbObject> makeDbUpdate(updateItem: DbUpdateObj<T>, dbOperationListener: DbOperationListener<T>?) {
        val updateJob = DatabaseUpdateJob(updateItem, databaseHelper, dbOperationListener)
        DatabaseJobIntentService.enqueueWork(context, updateJob)
    }

    fun <T : DbObject> makeDbDelete(deleteObj: DbDeleteObj<T>, dbOperationListener: DbOperationListener<T>?) {
        val deleteJob = DatabaseDeleteJob(deleteObj, databaseHelper, dbOperationListener)
        DatabaseJobIntentService.enqueueWork(context, deleteJob)
    }

    /**
     * Takes no listener, so callers get no signal when clearing finishes or fails; the job only
     * logs failures.
     */
    fun clearDatabase(){
        val clearJob = DatabaseClearJob(databaseHelper)
        DatabaseJobIntentService.enqueueWork(context, clearJob)
    }
}
