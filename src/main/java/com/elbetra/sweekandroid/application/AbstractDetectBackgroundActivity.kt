package com.elbetra.sweekandroid.application

import androidx.appcompat.app.AppCompatActivity
import com.elbetra.sweekandroid.eventbus.ActivityStartEvent
import com.elbetra.sweekandroid.eventbus.ActivityStopEvent
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's activities that tells when the app goes to the background and comes back:
 * it counts the started activities of the app. When the last one stops (not for a configuration
 * change) the app went to the background and an [ActivityStopEvent] is posted; when the first
 * one starts again an [ActivityStartEvent] is posted.
 */
abstract class AbstractDetectBackgroundActivity : AppCompatActivity() {

    /**
     * Runs for every activity extending this class, so together they count how many of the app's
     * activities are started.
     */
    override fun onStart() {
        super.onStart()
        // A configuration change stops and restarts the activity. The flag set in onStop keeps
        // that restart from being reported as a return to the foreground.
        val cameToForeground = startedActivities == 0 && !restartingForConfigChange
        restartingForConfigChange = false
        startedActivities++
        if (cameToForeground) {
            EventBus.getDefault().post(ActivityStartEvent())
        }
    }

    override fun onStop() {
        super.onStop()
        // The guard keeps the count from going below zero.
        if (startedActivities > 0) {
            startedActivities--
        }
        if (isChangingConfigurations) {
            restartingForConfigChange = true
        } else if (startedActivities == 0) {
            EventBus.getDefault().post(ActivityStopEvent())
        }
    }

    /**
     * These are companion fields, so one count and one flag are shared by every activity of the
     * app.
     */
    companion object {
        private var startedActivities = 0
        private var restartingForConfigChange = false
    }
}
