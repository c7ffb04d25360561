/*
 * Posts a notification by platform level: from API 26 it registers a fixed channel, sets it on the
 * given builder and posts a fresh build; below 26, which lacks channels, it posts the receiver
 * through NotificationManagerCompat.
 */
package com.elbetra.sweekandroid.datasource.network.gcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

fun Notification.show(context: Context, notificationId: Int, notificationBuilder: NotificationCompat.Builder) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationChannel = NotificationChannel(
            "sweek_notifications_channel",
            "Channel human readable title",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // Recreating an existing channel id is a no-op, so repeating this on every post is
        // harmless.
        notificationManager.createNotificationChannel(notificationChannel)
        notificationBuilder.setChannelId("sweek_notifications_channel")
        notificationManager.notify(notificationId, notificationBuilder.build())
    } else {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.notify(notificationId, this)
    }
}
