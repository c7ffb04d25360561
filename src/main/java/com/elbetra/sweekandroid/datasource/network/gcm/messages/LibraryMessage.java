/*
 * Handles library and story-follower push messages, storing the sender's profile and, for follower
 * additions, updating the story's metadata. parse decodes the body, applies the not-applicable
 * user filter and calls processMessage. processMessage inserts the metadata's limited profile and
 * links it to the metadata; then, only for the follower topic with kind "add", it either records
 * and shows a new-follower notification when the followed story belongs to the logged-in user, or
 * just updates the story metadata otherwise. The context field set in parse is read by every later
 * step, including notification building.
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
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.NotificationExtKt;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.LibraryMessageObj;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

class LibraryMessage implements GCMMessage {

    /**
     * Kind value marking a follow being added; any other kind, or none, causes no story update or
     * notification.
     */
    private static final String ADD_KIND = "add";

    private LocalDataRepository localDataRepository;
    private Context context;

    /**
     * Topic id chosen by the factory; it separates the library topic from the follower topic,
     * since both arrive at this class.
     */
    private int type;

    LibraryMessage(int messageType, LocalDataRepository localDataRepository){
        this.type = messageType;
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String messageBody){
        this.context = context;
        LibraryMessageObj libraryMessageObj = (LibraryMessageObj) AppUtils.convertJsonToObjString(messageBody, LibraryMessageObj.class);
        if(libraryMessageObj != null) {

            boolean isAllowed = true;

            if (libraryMessageObj.getNotApplicableUserIds() != null
                    && !libraryMessageObj.getNotApplicableUserIds().isEmpty()
                    && AuthUtils.Companion.getInstance().getLoggedUserId(context) != -1) {
                for (Long itemId : libraryMessageObj.getNotApplicableUserIds()) {
                    if (itemId.equals(AuthUtils.Companion.getInstance().getLoggedUserId(context))) {
                        isAllowed = false;
                    }
                }
            }

            if (isAllowed) {
                this.processMessage(libraryMessageObj);
            }
        }
    }

    private void processMessage(LibraryMessageObj libraryMessageObj){
        StoryMetadata storyMetadata = libraryMessageObj.getStoryMetadata();

        if(storyMetadata != null){
            Profile profileObj = storyMetadata.getLimitedProfile();

            if(profileObj != null) {
                // The profile is inserted with no listener, so its outcome is not observed; the
                // metadata is then pointed at it and its user reference copied from it, which the
                // ownership check below relies on.
                this.localDataRepository.makeDbInsert(new DbInsertObj<>(profileObj), null);
                storyMetadata.setProfile(profileObj);
                storyMetadata.setUserRef(Long.valueOf(profileObj.getUserRef()));
            }

            // For the library topic nothing past the profile insert happens.
            if (this.type == MessageType.NEW_FOLLOWER_TOPIC.getTopicId()) {
                if (libraryMessageObj.getKind() != null && libraryMessageObj.getKind().equals(ADD_KIND)) {
                    // With no logged user (-1) the else branch runs, and the metadata is only
                    // updated.
                    if(AuthUtils.Companion.getInstance().getLoggedUserId(this.context) != -1
                            && storyMetadata.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(this.context))) {
                        this.newFollower(libraryMessageObj, storyMetadata);
                    }else{
                        this.updateStory(storyMetadata);
                    }
                }
            }
        }
    }

    private void newFollower(LibraryMessageObj libraryMessageObj, StoryMetadata storyMetadata){
        if(libraryMessageObj.getKind() != null && libraryMessageObj.getKind().equals(ADD_KIND)) {
            NotificationMessageParameters notificationMessageParameters = new NotificationMessageParameters(
                    NotificationMessageParameters.NotificationType.NEW_FOLLOWER,
                    storyMetadata,
                    new Date().getTime()
            );

            // The in-app counter always grows; the launcher badge count grows and is reapplied
            // only while the app is not visible.
            AppUtils.increaseNewNotificationsCounter(this.context);
            if(!AppUtils.isApplicationVisible(this.context)){
                AppUtils.increaseAppIconNotificationsCounter(this.context);
                AppBadger.applyCount(this.context, AppUtils.getAppIconNotificationsCount(this.context));
            }

            // Stored with the current time in milliseconds and no listener, so a failed insert
            // goes unnoticed while the notification is still shown.
            this.localDataRepository.makeDbInsert(new DbInsertObj<>(notificationMessageParameters), null);

            this.showNotification(storyMetadata);
        }
        // Runs even when the kind check above fails, so the metadata is updated in every case that
        // reaches this method.
        this.updateStory(storyMetadata);
    }

    private void updateStory(StoryMetadata storyMetadata){
        DbUpdateObj<StoryMetadata> dbUpdateObj = new DbUpdateObj<>(storyMetadata);

        this.localDataRepository.makeDbUpdate(dbUpdateObj, new DbOperationListener<StoryMetadata>() {
            @Override
            public void onSuccess(DbOperationResult objectDbOperationResult) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            @Override
            public void onFailed() {
                SLog.d(this.getClass().getName(), "Update chapter operation failed");
            }
        });
    }

    /**
     * Builds a notification on the "sweek_notifications_channel" channel whose tap opens
     * MainActivity with the story's id, device, title and a FOLLOW interaction type.
     */
    private void showNotification(StoryMetadata storyMetadata){
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this.context,
                        "sweek_notifications_channel")
                        .setSmallIcon(R.drawable.ic_menu)
                        .setContentTitle("Sweek")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        Intent intent = new Intent(this.context, MainActivity.class);

        // For server id 12 and device 3 this is "12_3"; the extra then holds that string's hash
        // code followed by an underscore and the library topic id.
        String notificationId = storyMetadata.getServerId() + "_" + storyMetadata.getDevice();

        intent.putExtra("notificationId", notificationId.hashCode() + "_" + MessageType.LIBRARY_TOPIC.getTopicId());

        intent.putExtra("STORY_ID_KEY", storyMetadata.getServerId());
        intent.putExtra("STORY_DEVICE_KEY", storyMetadata.getDevice());
        intent.putExtra("STORY_INTERACTION_TYPE_KEY", StoryInteractionType.FOLLOW);
        intent.putExtra("STORY_TITLE_KEY", storyMetadata.getTitle());

        // Together with the new-task flag, clears any existing task so MainActivity starts afresh
        // with these extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // The hash of server id, device and topic id joined by underscores serves as both the
        // pending intent request code and the id passed to show, so repeat follows of one story
        // use the same values.
        notificationId = storyMetadata.getServerId() + "_" + storyMetadata.getDevice() + "_" + MessageType.LIBRARY_TOPIC.getTopicId();
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this.context,
                        notificationId.hashCode(),
                        intent,
                        PendingIntent.FLAG_ONE_SHOT);

        // The resource string is a format with the story title inserted, then parsed as HTML for
        // both the collapsed and the expanded text.
        String contentText = String.format(this.context.getString(R.string.new_follower_push_notification), storyMetadata.getTitle());
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(contentText)))
                .setContentText(Html.fromHtml(contentText))
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationExtKt.show(notification, this.context, notificationId.hashCode(), notificationBuilder);
    }
}
