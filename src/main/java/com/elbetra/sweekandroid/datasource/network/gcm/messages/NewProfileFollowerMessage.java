/*
 * Handles a new-profile-follower push. The message string is never read: every accepted push
 * produces the same notification, built from the logged-in user's own saved profile and id. parse
 * always posts a refresh event from the main thread. Then, only for a logged-in user, it stores a
 * notification record and shows a notification that opens MainActivity with the follower extra
 * set.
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
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.NotificationExtKt;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NewProfileFollowerMessage implements GCMMessage {
    /**
     * Extra key under which showNotification stores topic id 21.
     */
    public static String NEW_FOLLOWER_NOTIFICATION_KEY = "NEW_FOLLOWER_NOTIFICATION_KEY";
    private LocalDataRepository localDataRepository;

    public NewProfileFollowerMessage(LocalDataRepository localDataRepository){
        this.localDataRepository=localDataRepository;
    }

    @Override
    public void parse(Context context, String message) {

        // The refresh is posted before the login check, so it fires even when no user is logged
        // in.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new RefreshContentEvent()));
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context)) {
            // The record is saved before the notification is shown. Neither step waits on the
            // other's outcome.
            saveNotification(context);
            showNotification(context);
        }
    }

    private void saveNotification(Context context) {
        // This repeats the check in parse, so the method does nothing if it is reached without a
        // logged-in user.
        if(AuthUtils.Companion.getInstance().isUserLoggedIn(context)) {
            // The record is built from the user's own saved profile, not from any follower data in
            // the payload.
            Profile profileData = AuthUtils.Companion.getInstance().getSavedUserProfile(context);
            NotificationMessageParameters parameters = new NotificationMessageParameters(NotificationMessageParameters.NotificationType.NEW_PROFILE_FOLLOWER,profileData,new Date().getTime());
            // The same profile is passed to the constructor and also set explicitly on the record.
            parameters.setProfile(profileData);
            AppUtils.increaseNewNotificationsCounter(context);
            // The badge grows only while the app is not visible. The counter above grows in every
            // case.
            if(!AppUtils.isApplicationVisible(context)) {
                AppUtils.increaseAppIconNotificationsCounter(context);
                AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
            }
            // The profile insert has no listener, so its outcome is ignored.
            localDataRepository.makeDbInsert(new DbInsertObj<>(profileData), null);
            localDataRepository.makeDbInsert(new DbInsertObj<>(parameters), new DbOperationListener<NotificationMessageParameters>() {
                @Override
                public void onSuccess(DbOperationResult result) {
                    EventBus.getDefault().post(new RefreshContentEvent());
                }

                @Override
                public void onFailed() {
                    // A failed record insert is only logged. No refresh is posted and the
                    // notification still shows.
                    Log.e("Save","Profile follower notification not saved");
                }
            });
        }
    }

    private void showNotification(Context context) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"sweek_notifications_channel")
                .setSmallIcon(R.drawable.ic_menu)
                .setContentTitle("Sweek")
                .setAutoCancel(true)
                .setSound(sound);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Here notificationId is an int, the same value as the id below. The comment and reply
        // handlers store a string instead.
        resultIntent.putExtra("notificationId", (AuthUtils.Companion.getInstance().getLoggedUserId(context)+"_"+ MessageType.NEW_PROFILE_FOLLOWER_TOPIC.getTopicId()).hashCode());
        resultIntent.putExtra(NEW_FOLLOWER_NOTIFICATION_KEY, MessageType.NEW_PROFILE_FOLLOWER_TOPIC.getTopicId());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This gives one id per logged-in user, so every follower push reuses the same request
        // code and notification id.
        int id=( AuthUtils.Companion.getInstance().getLoggedUserId(context)+"_"+ MessageType.NEW_PROFILE_FOLLOWER_TOPIC.getTopicId()).hashCode();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        // The text is fixed, with no follower name or count.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.new_follower_notification_message)))
                .setContentText(context.getString(R.string.new_follower_notification_message))
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        NotificationExtKt.show(notification,context,id,builder);
    }
}
