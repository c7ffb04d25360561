/*
 * Registers one shared ApplicationSchedulerProvider as the SchedulerProvider, so every injection
 * of SchedulerProvider receives the same instance.
 */
package com.elbetra.sweekandroid.datasource.network.di

import com.elbetra.sweekandroid.datasource.network.api.ApplicationSchedulerProvider
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import org.koin.core.module.Module
import org.koin.dsl.module

val rxModule: Module = module {
    single<SchedulerProvider> { ApplicationSchedulerProvider() }
}
