/*
 * Defines a Koin module registering DatabaseHelper and LocalDataRepository as singletons built by
 * factory functions from the container's Context.
 */
package com.elbetra.sweekandroid.datasource.network.di

import android.content.Context
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository
import org.koin.core.module.Module
import org.koin.dsl.module

val localDataRepository: Module = module {
    single<DatabaseHelper> { provideDatabaseHelper(applicationContext = get()) }
    single<LocalDataRepository> {
        // Koin resolves get() when the singleton is first created, so the repository receives the
        // same DatabaseHelper singleton regardless of declaration order.
        provideLocalDataRepository(
            applicationContext = get(),
            databaseHelper = get()
        )
    }
}

internal fun provideLocalDataRepository(
    applicationContext: Context, databaseHelper: DatabaseHelper
): LocalDataRepository {
    return LocalDataRepository(applicationContext, databaseHelper)
}

internal fun provideDatabaseHelper(applicationContext: Context): DatabaseHelper {
    return DatabaseHelper(applicationContext)
}
