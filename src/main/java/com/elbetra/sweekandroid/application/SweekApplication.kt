package com.elbetra.sweekandroid.application

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import com.blandware.android.atleap.AppContext
import com.elbetra.sweekandroid.application.di.appModules
import com.elbetra.sweekandroid.datasync.SyncJobIntentService
import com.elbetra.sweekandroid.eventbus.InternetConnectionChangedEvent
import com.elbetra.sweekandroid.utils.AppUtils
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The app's Application: starts Koin with the app's modules and makes the app's defaults; AppContext keeps the
 * context for the code that asks it. When the internet comes back it tells the screens and starts the offline sync.
 */
class SweekApplication : AppContext() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SweekApplication)
            modules(appModules)
        }
        AppUtils.createAppDefaults(this)

        val mainThread = Handler(Looper.getMainLooper())
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    mainThread.post { EventBus.getDefault().post(InternetConnectionChangedEvent(true)) }
                    SyncJobIntentService.enqueueWork(this@SweekApplication)
                }

                override fun onLost(network: Network) {
                    mainThread.post { EventBus.getDefault().post(InternetConnectionChangedEvent(false)) }
                }
            })
    }
}
