package com.elbetra.sweekandroid.application

import com.blandware.android.atleap.AppContext
import com.elbetra.sweekandroid.application.di.appModules
import com.elbetra.sweekandroid.utils.AppUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The app's Application: starts Koin with the app's modules and makes the app's defaults; AppContext keeps the context for the code that asks it.
 */
class SweekApplication : AppContext() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SweekApplication)
            modules(appModules)
        }
        AppUtils.createAppDefaults(this)
    }
}
