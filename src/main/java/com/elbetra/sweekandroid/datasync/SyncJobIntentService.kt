/*
 * Runs queued background work that reads every stored sync record and splits it by status. Records
 * not yet marked synchronized are sorted and passed to the Synchronizer for syncing, and then the
 * already-synchronized ones are passed for cleanup. Results arrive through a database listener
 * callback.
 */
package com.elbetra.sweekandroid.datasync

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.elbetra.sweekandroid.datamodels.SyncObject
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener
import com.elbetra.sweekandroid.utils.logger.SLog

class SyncJobIntentService : JobIntentService() {

    companion object {
        /**
         * JobIntentService needs one constant id for all work enqueued to this class.
         */
        private const val JOB_ID = 1832596321

        fun enqueueWork(context: Context) {
            enqueueWork(context, SyncJobIntentService::class.java, JOB_ID,
                    Intent(context, SyncJobIntentService::class.java))
        }
    }

    override fun onHandleWork(intent: Intent) {
        val synchronizer = Synchronizer.createPrepareSync(this)
        synchronizer.getAllSyncData(object: DbOperationListener<SyncObject> {

            override fun onSuccess(dbOperationResult: DbOperationResult<SyncObject>) {
                if (dbOperationResult.results.isNotEmpty()) {

                    // Sync status 2 marks items that are already synchronized
                    val items = mutableListOf<SyncObject>()
                    // A null status counts as unsynchronized, so such records are synced.
                    items.addAll(dbOperationResult.results.filter { it.syncStatus == null || it.syncStatus != 2 })
                    // Orders by SyncObject's own comparison.
                    items.sort()

                    synchronizer.syncItems(items)

                    // Complements the filter above, so each record goes to exactly one of sync or
                    // cleanup.
                    val cleanupItems = dbOperationResult.results.filter { it.syncStatus != null && it.syncStatus == 2 }
                    synchronizer.cleanupSynchronizedItems(cleanupItems)
                }
            }

            // Failure is only logged, with no retry here.
            override fun onFailed() {
                SLog.d(javaClass.name, "Query items op failed")
            }

        })
    }

}
