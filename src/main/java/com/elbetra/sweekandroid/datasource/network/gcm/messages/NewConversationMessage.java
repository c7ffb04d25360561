/*
 * Handles a new direct-message push. It parses the payload into a NewConversationObject, marks
 * that conversation unread, asks the UI to refresh, raises the message and badge counters, and
 * posts a notification that opens MainActivity. Unlike the other handlers, it stores nothing
 * through a repository and keeps no fields, passing the Context down as an argument.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.gcm.NotificationExtKt;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.NewConversationObject;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;

import org.greenrobot.eventbus.EventBus;

public class NewConversationMessage implements GCMMessage {

    @Override
    public void parse(Context context, String message) {
        // The payload must convert to a non-null object, since its conversation id is read
        // straight away.
        NewConversationObject newConversationObject= (NewConversationObject) AppUtils.convertJsonToObjString(message, NewConversationObject.class);
        AppUtils.setConversationWithUserUnread(context, newConversationObject.getConversationId());
        // Posting through a main-looper Handler makes the event leave from the main thread,
        // whatever thread parse runs on.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new RefreshContentEvent()));
        // This handler raises the messages counter, not the new-notifications counter the other
        // handlers use.
        AppUtils.increaseMessagesNotificationsCounter(context);
        // The badge grows only while the app is not visible.
        if(!AppUtils.isApplicationVisible(context)) {
            AppUtils.increaseAppIconNotificationsCounter(context);
            AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
        }
        showNotification(context, newConversationObject);
    }

    private void showNotification(Context context, NewConversationObject newConversationObject) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"sweek_notifications_channel")
                .setSmallIcon(R.drawable.ic_menu)
                .setContentTitle("Sweek")
                .setAutoCancel(true)
                .setSound(sound);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // This string extra is the hash of the conversation id followed by "_20".
        resultIntent.putExtra("notificationId", newConversationObject.getConversationId().hashCode() + "_" + MessageType.NEW_MESSAGE_TOPIC.getTopicId());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Hashing "conversationId_20" gives one id per conversation. It is used as the request
        // code and the notification id.
        int id = (newConversationObject.getConversationId() + "_" + MessageType.NEW_MESSAGE_TOPIC.getTopicId()).hashCode();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        // The username fills the format argument of the localized message, for both expanded and
        // collapsed text.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.new_message_push_notification, newConversationObject.getUsername())))
                .setContentText(context.getString(R.string.new_message_push_notification, newConversationObject.getUsername()))
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        NotificationExtKt.show(notification, context, id, builder);
    }
}
