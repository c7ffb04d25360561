/*
 * Koin is started first so code run afterwards can resolve its dependencies; the application then
 * subscribes itself to EventBus, which is how the ActivityStopEvent and ActivityStartEvent posted
 * by AbstractDetectBackgroundActivity reach the two alarm handlers. The network callback keeps its
 * own set of live internet-capable networks and hands its events to the main thread. Scheduling
 * and cancelling the reminder both rebuild an equal PendingIntent, which is what lets the cancel
 * find the alarm set earlier.
 */
package com.elbetra.sweekandroid.application

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import com.blandware.android.atleap.AppContext
import com.elbetra.sweekandroid.application.di.appModules
import com.elbetra.sweekandroid.datasync.SyncJobIntentService
import com.elbetra.sweekandroid.eventbus.ActivityStartEvent
import com.elbetra.sweekandroid.eventbus.ActivityStopEvent
import com.elbetra.sweekandroid.eventbus.InternetConnectionChangedEvent
import com.elbetra.sweekandroid.utils.AppUtils
import com.elbetra.sweekandroid.utils.broadcastReceiver.Receiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import java.util.concurrent.TimeUnit

/**
 * The app's Application: starts Koin with the app's modules and makes the app's defaults; AppContext keeps the
 * context for the code that asks it. When the internet comes back it tells the screens and starts the offline sync.
 * When the app goes to the background it schedules the inactivity reminder ([Receiver]); when it comes back it
 * cancels it.
 */
class SweekApplication : AppContext() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SweekApplication)
            modules(appModules)
        }
        AppUtils.createAppDefaults(this)
        EventBus.getDefault().register(this)

        // Connectivity callbacks registered without a Handler arrive on a system thread, so the
        // events are posted through this main-looper Handler and subscribers receive them on the
        // main thread.
        val mainThread = Handler(Looper.getMainLooper())
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            object : ConnectivityManager.NetworkCallback() {
                // Holds every internet-capable network that is currently up, e.g. Wi-Fi and mobile
                // at once, so losing one of two does not report the app as offline.
                private val networks = mutableSetOf<Network>()

                // Runs for each new network, even while another is already up: switching from
                // mobile to Wi-Fi posts "connected" again and queues another sync run.
                override fun onAvailable(network: Network) {
                    networks.add(network)
                    mainThread.post { EventBus.getDefault().post(InternetConnectionChangedEvent(true)) }
                    SyncJobIntentService.enqueueWork(this@SweekApplication)
                }

                override fun onLost(network: Network) {
                    networks.remove(network)
                    // False is posted only once the last tracked network is gone; with Wi-Fi and
                    // mobile both up, losing Wi-Fi leaves one entry and posts nothing.
                    if (networks.isEmpty()) {
                        mainThread.post { EventBus.getDefault().post(InternetConnectionChangedEvent(false)) }
                    }
                }
            })
    }

    /**
     * Sets a wall-clock alarm that wakes the device at now plus the delay. Each call passes an
     * equal PendingIntent, so a later stop replaces the pending alarm instead of adding a second
     * one.
     */
    @Subscribe
    fun onEvent(event: ActivityStopEvent) {
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INACTIVITY_REMINDER_DELAY, inactivityReminder())
    }

    /**
     * AlarmManager matches the alarm by an equal PendingIntent (same request code, component and
     * action), so this removes the reminder set by the stop handler; with none pending it does
     * nothing.
     */
    @Subscribe
    fun onEvent(event: ActivityStartEvent) {
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(inactivityReminder())
    }

    /**
     * Built the same way on every call, which both handlers rely on; FLAG_UPDATE_CURRENT reuses an
     * existing matching PendingIntent rather than making a new one.
     */
    private fun inactivityReminder() = PendingIntent.getBroadcast(this, Receiver.SEND_NOTIFICATION_REQUEST_CODE,
        Intent(this, Receiver::class.java).setAction(Receiver.SEND_NOTIFICATION_ACTION),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    companion object {
        // Three days, i.e. 3 × 86,400,000 = 259,200,000 ms after the app went to the background.
        private val INACTIVITY_REMINDER_DELAY = TimeUnit.DAYS.toMillis(3)
    }
}
