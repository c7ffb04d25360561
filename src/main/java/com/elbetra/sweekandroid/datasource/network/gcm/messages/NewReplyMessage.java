/*
 * Handles reply pushes, which may also stand for plain comments. parse converts the JSON into a
 * NewReplyMessageObj and drops it when the logged-in user's id appears in its not-applicable list.
 * With neither comment reference set, the message takes the comment path; otherwise it takes the
 * reply path. Both paths store the author profile, story metadata and a notification record
 * through LocalDataRepository, raise the counters and badge, and show a notification opening
 * MainActivity. parse must run first, since it sets the context field that both paths read.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.NotificationExtKt;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.NewCommentMessageObj;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.NewReplyMessageObj;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NewReplyMessage implements GCMMessage {
    /**
     * Set on each parse call and read by both notification builders.
     */
    private Context context;
    private LocalDataRepository localDataRepository;

    public NewReplyMessage(LocalDataRepository localDataRepository){
        this.localDataRepository=localDataRepository;
    }

    @Override
    public void parse(Context context, String message) {
        this.context=context;
        // The result is used without a null check, so the payload must convert to a non-null
        // object.
        NewReplyMessageObj newReplyMessageObj= (NewReplyMessageObj) AppUtils.convertJsonToObjString(message,NewReplyMessageObj.class);
        // Eligible by default. Only an explicit id match clears the flag.
        boolean isEligible=true;
        // The scan is skipped when the list is null or empty, or when the logged user id equals
        // -1. In those cases the message stays eligible.
        if(newReplyMessageObj.getNotApplicableUserIds()!=null && !newReplyMessageObj.getNotApplicableUserIds().isEmpty() && AuthUtils.Companion.getInstance().getLoggedUserId(context)!=-1L){
            for(Long id:newReplyMessageObj.getNotApplicableUserIds()){
                // The first matching entry suppresses the message for this user and ends the scan.
                if(id.equals(AuthUtils.Companion.getInstance().getLoggedUserId(context))){
                    isEligible=false;
                    break;
                }
            }
        }
        if(isEligible) {
            // Only when both references are null is this a comment. Either one set is enough for
            // the reply path: for example, id ref 42 with a null device goes to
            // showNewReplyNotification.
            if(newReplyMessageObj.getStory_comment_idref() == null && newReplyMessageObj.getStory_comment_deviceref() == null) {
                showNewCommentNotification(newReplyMessageObj);
            } else {
                showNewReplyNotification(newReplyMessageObj);
            }
        }
    }

    private void showNewReplyNotification(NewReplyMessageObj newReplyMessageObj) {
        StoryMetadata storyMetadata=newReplyMessageObj.getStoryMetadata();
        // There is no null guard on the metadata here, so the payload must carry story metadata.
        Profile profile = storyMetadata.getLimitedProfile();
        if(profile!=null){
            // The profile insert has no listener. The profile is then attached to the metadata for
            // the record.
            localDataRepository.makeDbInsert(new DbInsertObj<>(profile), null);
            //Set profile for Notification
            storyMetadata.setProfile(profile);
        }
        NotificationMessageParameters parameters = new NotificationMessageParameters(NotificationMessageParameters.NotificationType.NEW_REPLY,storyMetadata,new Date().getTime());
        // The referenced comment id and device are kept on the record next to the story. Either
        // may be null.
        parameters.setCommentId(newReplyMessageObj.getStory_comment_idref());
        parameters.setCommentDevice(newReplyMessageObj.getStory_comment_deviceref());

        AppUtils.increaseNewNotificationsCounter(context);
        // The badge grows only while the app is not visible. The counter above grows in every
        // case.
        if (!AppUtils.isApplicationVisible(context)) {
            AppUtils.increaseAppIconNotificationsCounter(context);
            AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
        }

        // The metadata insert has no listener. Only the record insert reports success.
        localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), null);
        // The listener is raw-typed here, unlike the parameterized one in the comment path. Only
        // onSuccess acts.
        localDataRepository.makeDbInsert(new DbInsertObj<>(parameters), new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult result) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            @Override
            public void onFailed() {

            }
        });

        // The raw references are passed through, so the notification extras can carry nulls.
        showNotification(storyMetadata,newReplyMessageObj.getStory_comment_idref(), newReplyMessageObj.getStory_comment_deviceref());
    }

    private void showNotification(StoryMetadata storyMetadata, Integer story_comment_idref, Long commentDevice) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"sweek_notifications_channel")
                .setSmallIcon(R.drawable.ic_menu)
                .setContentTitle("Sweek")
                .setAutoCancel(true)
                .setSound(sound);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // This string extra hashes "serverId_device" and appends "_18", the reply topic.
        resultIntent.putExtra("notificationId", (storyMetadata.getServerId()+"_"+storyMetadata.getDevice()).hashCode()+"_"+ MessageType.NEW_REPLY_TOPIC.getTopicId());
        resultIntent.putExtra(NewReplyMessageObj.NEW_REPLY_MESSAGING_KEY, MessageType.NEW_REPLY_TOPIC.getTopicId());
        // The boxed Integer and Long resolve to putExtra's Serializable overload, so a null
        // reference is stored as null rather than unboxed.
        resultIntent.putExtra(NewReplyMessageObj.NEW_REPLY_MAIN_COMM_ID_KEY, story_comment_idref);
        resultIntent.putExtra(NewReplyMessageObj.NEW_REPLY_MAIN_COMM_DEVICE_KEY, commentDevice);
        resultIntent.putExtra("STORY_ID_KEY", storyMetadata.getServerId());
        resultIntent.putExtra("STORY_DEVICE_KEY", storyMetadata.getDevice());
        resultIntent.putExtra("STORY_TITLE_KEY", storyMetadata.getTitle());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With topic 18 in the hashed string, a reply and a comment on the same story get
        // different ids, hash collisions aside.
        int id=(storyMetadata.getServerId()+"_"+storyMetadata.getDevice()+"_"+ MessageType.NEW_REPLY_TOPIC.getTopicId()).hashCode();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        // The reply text is a fixed string with no story title.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.new_reply_push_notification)))
                .setContentText(context.getString(R.string.new_reply_push_notification))
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        NotificationExtKt.show(notification,context,id,builder);
    }

    /**
     * The comment path takes the same steps as NewCommentMessage, but with no metadata null check
     * and the NEW_COMMENT type.
     */
    private void showNewCommentNotification(NewReplyMessageObj newCommentMessageObj) {
        StoryMetadata storyMetadata=newCommentMessageObj.getStoryMetadata();
        Profile profile = storyMetadata.getLimitedProfile();
        if(profile!=null){
            localDataRepository.makeDbInsert(new DbInsertObj<>(profile), null);
            //Set profile for Notification
            storyMetadata.setProfile(profile);
        }
        // This record carries no comment references, unlike the reply path.
        NotificationMessageParameters parameters = new NotificationMessageParameters(NotificationMessageParameters.NotificationType.NEW_COMMENT, storyMetadata, new Date().getTime());

        AppUtils.increaseNewNotificationsCounter(context);
        if (!AppUtils.isApplicationVisible(context)) {
            AppUtils.increaseAppIconNotificationsCounter(context);
            AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
        }

        // The metadata is stored without a listener, like the profile above.
        localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), null);
        localDataRepository.makeDbInsert(new DbInsertObj<>(parameters), new DbOperationListener<NotificationMessageParameters>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            @Override
            public void onFailed() {

            }
        });

        // This is called outside the insert listener, so it runs whatever the inserts' outcome.
        showNotification(storyMetadata);
    }

    private void showNotification(StoryMetadata storyMetadata) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This Builder is created without a channel id, unlike the other builders in these
        // handlers.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_menu)
                .setContentTitle("Sweek")
                .setAutoCancel(true)
                .setSound(sound);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Same string format as NewCommentMessage: hash of "serverId_device" plus "_19".
        resultIntent.putExtra("notificationId", (storyMetadata.getServerId()+"_"+storyMetadata.getDevice()).hashCode()+"_"+ MessageType.NEW_COMMENT_TOPIC.getTopicId());
        resultIntent.putExtra(NewCommentMessageObj.NEW_COMMENT_MESSAGING_KEY, MessageType.NEW_COMMENT_TOPIC.getTopicId());
        resultIntent.putExtra("STORY_ID_KEY", storyMetadata.getServerId());
        resultIntent.putExtra("STORY_DEVICE_KEY", storyMetadata.getDevice());
        resultIntent.putExtra("STORY_TITLE_KEY", storyMetadata.getTitle());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This id matches the one NewCommentMessage computes for the same story, so a comment
        // arriving through either handler maps to the same id.
        int id=(storyMetadata.getServerId()+"_"+storyMetadata.getDevice()+"_"+ MessageType.NEW_COMMENT_TOPIC.getTopicId()).hashCode();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        // The title is formatted into the localized comment template and parsed as HTML, as in
        // NewCommentMessage.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(Html.fromHtml(String.format(context.getString(R.string.new_comment_push_notification), storyMetadata.getTitle()))))
                .setContentText(Html.fromHtml(String.format(context.getString(R.string.new_comment_push_notification), storyMetadata.getTitle())))
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        NotificationExtKt.show(notification,context,id,builder);
    }

}
