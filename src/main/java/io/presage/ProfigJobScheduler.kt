/*
 * Schedules and cancels one job that runs ProfigJobService through Android's JobScheduler. Both
 * methods use the same fixed JOB_ID, so a new schedule replaces any pending job and cancel removes
 * it.
 */
package io.presage

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import io.presage.common.profig.schedule.ProfigJobService

class ProfigJobScheduler(private val context: Context) : ProfigScheduler {

    private val jobScheduler: JobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /**
     * Example: a delay of 10000 ms gives a minimum latency of 10000 ms and a deadline of 12000 ms.
     * Any network type is accepted, and neither charging nor idle is required.
     */
    override fun schedule(delay: Long) {
        val serviceName = ComponentName(context, ProfigJobService::class.java)
        // The deadline leaves 20% slack beyond the minimum latency
        val jobInfo = JobInfo.Builder(JOB_ID, serviceName)
            .setMinimumLatency(delay)
            .setOverrideDeadline((delay * 1.2).toLong())
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .build()
        jobScheduler.schedule(jobInfo)
    }

    override fun cancel() {
        jobScheduler.cancel(JOB_ID)
    }

    companion object {
        private const val JOB_ID = 475439765
    }
}
