/*
 * Posts a fixed notification whenever a broadcast reaches this receiver, whatever its action or
 * extras, since onReceive never inspects the intent. showNotification builds the title, default
 * notification sound and long text, attaches a tap intent that opens MainActivity in a fresh task,
 * and hands the result to NotificationExtKt.show under id SEND_NOTIFICATION_REQUEST_CODE.
 */
package com.elbetra.sweekandroid.utils.broadcastReceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.gcm.NotificationExtKt;
import com.elbetra.sweekandroid.ui.activities.MainActivity;

public class Receiver extends BroadcastReceiver {
    public static final String SEND_NOTIFICATION_ACTION = "SEND_NOTIFICATION_ACTION";
    public static final int SEND_NOTIFICATION_REQUEST_CODE = 3333;


    @Override
    public void onReceive(Context context, Intent intent) {

        showNotification(context);

    }


    private void showNotification(Context context) {

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The builder is tied to the sweek_notifications_channel id; setAutoCancel removes the
            // notification once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "sweek_notifications_channel")
                    .setSmallIcon(R.drawable.ic_menu)
                    .setContentTitle("Sweek")
                    .setAutoCancel(true)
                    .setSound(soundUri);

            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra("notificationId", SEND_NOTIFICATION_REQUEST_CODE);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK together with NEW_TASK empties any existing task of the app before
            // MainActivity starts, so the user lands on a single fresh screen.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, activityIntent, PendingIntent.FLAG_ONE_SHOT);

            // The same string fills the collapsed content text and the expanded BigTextStyle body.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.no_activity_notification_text)))
                    .setContentText(context.getString(R.string.no_activity_notification_text))
                    .setContentIntent(pendingIntent);

        NotificationExtKt.show(mBuilder.build(), context, SEND_NOTIFICATION_REQUEST_CODE, mBuilder);

    }
}
