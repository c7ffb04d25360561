package com.elbetra.sweekandroid.datasource.network.api

import io.reactivex.Scheduler

/**
 * Supplies the schedulers, so tests can replace the real threads.
 */
interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
    fun computation(): Scheduler

}
