/*
 * Performs one insert on the service worker. insertObj writes itself through the DatabaseHelper,
 * and the result or the failure is handed to the optional listener.
 */
package com.elbetra.sweekandroid.datasource.local.service.job

import android.os.Handler
import android.os.Looper
import com.elbetra.sweekandroid.datamodels.generic.DbObject
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper

class DatabaseInsertJob<T : DbObject>(
        private val insertObj: DbInsertObj<T>,
        private val databaseHelper: DatabaseHelper,
        private val dbOperationListener: DbOperationListener<T>?) : DatabaseJob() {


    /**
     * Posting through this handler moves the listener call from the worker thread to the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun startWork() {
        try {
            val verifyResult: DbOperationResult<T>? = insertObj.createItem(databaseHelper)
            // Both a null result from createItem and any exception lead to onFailed. Only a
            // non-null result reaches onSuccess.
            if (verifyResult != null) {
                handler.post { dbOperationListener?.onSuccess(verifyResult) }
            } else {
                handler.post { dbOperationListener?.onFailed() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handler.post { dbOperationListener?.onFailed() }
        }

    }

}
