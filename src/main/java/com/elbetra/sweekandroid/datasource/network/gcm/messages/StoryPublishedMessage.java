/*
 * Handles a pushed "story published" message by decoding its JSON and completing the story
 * metadata with the author's profile, server id and device. It then saves the metadata
 * asynchronously. Once that save succeeds, it raises the unread counters and, when a profile is
 * attached, stores a NEW_STORY notification row and shows a notification naming the author and the
 * title. The context is stored by parse and read inside the database callbacks.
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
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.StoryPublishedMessageObject;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class StoryPublishedMessage implements GCMMessage{
    private LocalDataRepository localDataRepository;
    /**
     * Set by parse and read later inside the database callbacks and by sendNotification.
     */
    private Context context;

    public StoryPublishedMessage(LocalDataRepository localDataRepository) {
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String data) {
        this.context = context;
        // Decodes the raw payload; a message with no story metadata goes no further than
        // processMessage's check.
        StoryPublishedMessageObject storyPublishedMessageObject = (StoryPublishedMessageObject) AppUtils.convertJsonToObjString(data, StoryPublishedMessageObject.class);
        processMessage(storyPublishedMessageObject);
    }

    private void processMessage(final StoryPublishedMessageObject storyPublishedMessageObject){
        StoryMetadata storyMetadata = storyPublishedMessageObject.getStoryMetadata();
        if(storyMetadata != null) {
            Profile profile = storyMetadata.getLimitedProfile();
            if(profile != null){
                // A username in the message replaces the profile's own before the profile is
                // saved.
                if(storyPublishedMessageObject.getUsername() != null)
                    profile.setUsername(storyPublishedMessageObject.getUsername());
                // The profile insert has no listener and is not awaited before the metadata save
                // starts.
                localDataRepository.makeDbInsert(new DbInsertObj<>(profile), null);
                storyMetadata.setProfile(profile);
                storyMetadata.setUserRef(Long.valueOf(profile.getUserRef()));
            }
            // The server id and device come from the message and later form the notification id.
            storyMetadata.setServerId(storyPublishedMessageObject.getId());
            storyMetadata.setDevice(storyPublishedMessageObject.getDevice());
            saveStoryMetadata(storyMetadata);
        }
    }

    private void saveStoryMetadata(final StoryMetadata storyMetadata){
        // Everything after this runs only if the metadata insert succeeds; a failure is silently
        // ignored.
        localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), new DbOperationListener<StoryMetadata>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                final NotificationMessageParameters params = new NotificationMessageParameters(NotificationMessageParameters.NotificationType.NEW_STORY, storyMetadata, new Date().getTime());
                // The counters rise whether or not a profile is attached.
                AppUtils.increaseNewNotificationsCounter(context);

                //Increase counter on app icon if app isn't opened
                if(!AppUtils.isApplicationVisible(context)){
                    AppUtils.increaseAppIconNotificationsCounter(context);
                    AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
                }

                // Without a profile, no notification row is stored and no notification is shown,
                // since sendNotification reads the author's full name from it.
                if(storyMetadata.getProfile() != null){
                    params.setProfile(storyMetadata.getProfile());
                    // The profile's device and server id are copied onto the row alongside the
                    // profile itself.
                    params.setProfileDevice(storyMetadata.getProfile().getDevice());
                    params.setProfileId(storyMetadata.getProfile().getServerId());
                    localDataRepository.makeDbInsert(new DbInsertObj<>(params), new DbOperationListener<NotificationMessageParameters>() {
                        @Override
                        public void onSuccess(DbOperationResult result) {
                            EventBus.getDefault().post(new RefreshContentEvent());
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    // Called right after the row insert is started, without waiting for its
                    // result.
                    sendNotification(storyMetadata);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void sendNotification(StoryMetadata storyMetadata){
        Profile profile = storyMetadata.getProfile();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "sweek_notifications_channel")
                .setSmallIcon(R.drawable.ic_menu)
                .setContentTitle("Sweek")
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity receives a minimal copy of the story details built from the metadata.
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStoryMetadata(storyMetadata));

        // For example, server id 42 and device "abc" give the hash of "42_abc_" followed by the
        // topic id; the same story always gets the same id, which is also the PendingIntent
        // request code.
        int notificationId = (storyMetadata.getServerId()+"_"+storyMetadata.getDevice()+"_"+MessageType.STORY_PUBLISHED_TOPIC.getTopicId()).hashCode();
        intent.putExtra("notificationId", notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_ONE_SHOT, the PendingIntent can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        // The localized text is formatted with the author's full name and the story title, then
        // parsed as HTML; the expanded and collapsed views get the same text.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(String.format(context.getString(R.string.create_story_message_push_notification), profile.getFullname(), storyMetadata.getTitle()))))
                .setContentText(Html.fromHtml(String.format(context.getString(R.string.create_story_message_push_notification), profile.getFullname(), storyMetadata.getTitle())))
                .setContentIntent(contentIntent);

        Notification notification = notificationBuilder.build();
        // This recomputes the same id, so the notification shown and its PendingIntent share one
        // number.
        notificationId = (storyMetadata.getServerId()+"_"+storyMetadata.getDevice()+"_"+ MessageType.STORY_PUBLISHED_TOPIC.getTopicId()).hashCode();
        NotificationExtKt.show(notification, context, notificationId, notificationBuilder);
    }
}
