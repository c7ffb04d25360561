/*
 * Base type for work queued on DatabaseJobIntentService; startWork runs on its worker thread.
 */
package com.elbetra.sweekandroid.datasource.local.service.job

abstract class DatabaseJob {
    abstract fun startWork()
}
