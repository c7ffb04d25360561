/*
 * Runs queued database jobs on JobIntentService's background worker. The job objects cannot travel
 * inside the Intent, so they wait in a static queue, and the Intent only triggers processing.
 */
package com.elbetra.sweekandroid.datasource.local.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.elbetra.sweekandroid.datasource.local.service.job.DatabaseJob
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

class DatabaseJobIntentService : JobIntentService() {

    companion object {
        private const val JOB_ID = 1832596386

        /**
         * Shared by every enqueue and every handled intent. Each enqueue adds one job and one
         * intent, and each handled intent polls one job from the head, so jobs run in arrival
         * order.
         */
        private var databaseJobQueue: Queue<DatabaseJob> = LinkedBlockingQueue<DatabaseJob>()

        fun enqueueWork(context: Context, job: DatabaseJob) {
            val intent = Intent(context, DatabaseJobIntentService::class.java)
            // The job must be in the queue before the work is scheduled, or onHandleWork could
            // poll an empty queue.
            databaseJobQueue.add(job)
            enqueueWork(context, DatabaseJobIntentService::class.java, JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        // poll returns null on an empty queue, and then nothing runs.
        val databaseJob: DatabaseJob? = databaseJobQueue.poll()

        databaseJob?.startWork()
    }
}
