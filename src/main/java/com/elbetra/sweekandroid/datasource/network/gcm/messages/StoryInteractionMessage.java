/*
 * Handles a pushed story-interaction message (like, follow or read) by decoding its JSON, dropping
 * it when the logged-in user is listed as not applicable, and then updating local data. Any
 * limited profile attached to the story is saved. For the logged-in user's own story, the metadata
 * is saved too, and only once that save succeeds does the code either post a refresh event or go
 * on to notify. Stories owned by anyone else skip the metadata save and go straight to the
 * notification path. The notification path shows something only for an increase: it records a
 * notification row, bumps the unread counters and shows a like or follow notification. parse
 * stores the context that every later method reads, so it must run first.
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
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.StoryInteractionMessageObj;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class StoryInteractionMessage implements GCMMessage {

    /**
     * Compared with the message's direction; only "+" can lead to a shown notification, because
     * both the success callback and createNotification test for it.
     */
    private static final String INCREASE_DIRECTION = "+";
    private static final String DECREASE_DIRECTION = "-";
    private LocalDataRepository localDataRepository;
    /**
     * Set by parse and read by every other method and callback; it stays null until parse has run.
     */
    private Context context;

    public StoryInteractionMessage(LocalDataRepository localDataRepository) {
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String data){
        this.context = context;
        // Decodes the raw payload into the message object that every later step reads.
        StoryInteractionMessageObj storyInteractionMessageObj = (StoryInteractionMessageObj) AppUtils.convertJsonToObjString(data, StoryInteractionMessageObj.class);

        // Skip the message if the logged user is excluded from it
        boolean ok = true;
        // The loop runs only when the exclusion list has entries and the logged-in id is not -1;
        // for example, with a list of [5, 9] and logged user 9, ok becomes false and nothing else
        // happens.
        if(storyInteractionMessageObj.getNotApplicableUserIds() != null && !storyInteractionMessageObj.getNotApplicableUserIds().isEmpty() && AuthUtils.Companion.getInstance().getLoggedUserId(context) != -1L){
            for(Long stupidRef : storyInteractionMessageObj.getNotApplicableUserIds()){
                // Long.equals compares by value, so a matching number excludes the user whatever
                // the boxing of the two sides.
                if(stupidRef.equals(AuthUtils.Companion.getInstance().getLoggedUserId(context))){
                    ok = false;
                    break;
                }
            }
        }

        // An excluded user's message is dropped with no refresh, save or notification.
        if(ok)
            updateStoryInteractionNumbers(storyInteractionMessageObj);
    }

    /**
     * Saves the attached profile, decides from the story's owner whether to store the metadata
     * first, and then chooses between a plain refresh and a notification.
     */
    private void updateStoryInteractionNumbers(final StoryInteractionMessageObj storyInteractionMessageObj){

        final StoryMetadata storyMetadata = storyInteractionMessageObj.getStoryMetadata();
        Profile profile = storyMetadata.getLimitedProfile();
        if(profile != null){
            // The profile insert passes no listener, so its result is not awaited or checked
            // before the code continues.
            localDataRepository.makeDbInsert(new DbInsertObj<>(profile), null);
            storyMetadata.setProfile(profile);
            // userRef is overwritten from the profile so that the ownership check below uses the
            // profile's user.
            storyMetadata.setUserRef(Long.valueOf(profile.getUserRef()));
        }

        // Only the logged-in user's own stories have their metadata stored locally; for every
        // other story the notification path runs at once, without waiting on a save.
        if(storyMetadata.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(context)))
            localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), new DbOperationListener<StoryMetadata>() {
                @Override
                public void onSuccess(DbOperationResult result) {
                    // Examples: direction "-" posts a refresh; "+" with READ also posts a refresh;
                    // "+" with LIKE copies the title and builds a notification.
                    if(!INCREASE_DIRECTION.equals(storyInteractionMessageObj.getDirection()) || storyInteractionMessageObj.getInteraction_type() == StoryInteractionType.READ.getInteractionType())
                        EventBus.getDefault().post(new RefreshContentEvent());
                    else{
                        // The title comes from the saved metadata so that the notification text
                        // and the intent extra can show it.
                        storyInteractionMessageObj.setStoryTitle(storyMetadata.getTitle());
                        handleNotification(storyInteractionMessageObj);
                    }
                }

                @Override
                public void onFailed() {
                    // On a failed save the event is only logged: there is no refresh and no
                    // notification.
                    SLog.d("StoryInteractionMessage", "Error while saving storyMetadata");
                }
            });
        else{
            handleNotification(storyInteractionMessageObj);
        }
    }

    private void handleNotification(StoryInteractionMessageObj storyInteractionMessageObj){
        createNotification(storyInteractionMessageObj);
    }

    /**
     * Does nothing unless the direction is exactly "+"; the null check stops equals from being
     * called on null.
     */
    private void createNotification(StoryInteractionMessageObj storyInteractionMessageObj){

        if(storyInteractionMessageObj.getDirection() != null && storyInteractionMessageObj.getDirection().equals(INCREASE_DIRECTION)){

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The builder settings are shared by both branches: the notification is dismissed when
            // tapped and plays the default notification sound.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "sweek_notifications_channel")
                    .setSmallIcon(R.drawable.ic_menu)
                    .setContentTitle("Sweek")
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);

            Intent intent = new Intent(context, MainActivity.class);
            // The id is the hash of story id, device ref and topic id joined with "_", so the same
            // story and device always yield the same id, which also serves as the PendingIntent
            // request code.
            int notificationId = (storyInteractionMessageObj.getStoryIdRef()+"_"+storyInteractionMessageObj.getStoryDeviceRef()+"_"+MessageType.STORY_INTERACTION_TOPIC.getTopicId()).hashCode();
            intent.putExtra("notificationId", notificationId);
            // Together, NEW_TASK and CLEAR_TASK start MainActivity in a fresh task, clearing any
            // activities already in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("STORY_ID_KEY", storyInteractionMessageObj.getStoryIdRef());
            intent.putExtra("STORY_DEVICE_KEY", storyInteractionMessageObj.getStoryDeviceRef());
            intent.putExtra("STORY_TITLE_KEY", storyInteractionMessageObj.getStoryTitle());

            // Runs for every increase that reaches here, before the interaction type is checked,
            // so the row and counters are saved even when no like or follow notification follows.
            saveNotification(storyInteractionMessageObj);

            // The type extra tells MainActivity which interaction opened it; with FLAG_ONE_SHOT
            // the PendingIntent can be sent only once.
            if(storyInteractionMessageObj.getInteraction_type() == StoryInteractionType.LIKE.getInteractionType()){
                intent.putExtra("STORY_INTERACTION_TYPE_KEY", StoryInteractionType.LIKE);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                // The localized like text is formatted with the story title and parsed as HTML so
                // its markup renders; the expanded and collapsed views get the same text.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(String.format(context.getString(R.string.new_like_push_notification), storyInteractionMessageObj.getStoryTitle()))))
                        .setContentText(Html.fromHtml(String.format(context.getString(R.string.new_like_push_notification), storyInteractionMessageObj.getStoryTitle())))
                        .setContentIntent(pendingIntent);

                Notification notification = notificationBuilder.build();
                // This recomputes the same value from the same three parts, so the id shown
                // matches the PendingIntent request code.
                notificationId = (storyInteractionMessageObj.getStoryIdRef()+"_"+storyInteractionMessageObj.getStoryDeviceRef()+"_"+ MessageType.STORY_INTERACTION_TOPIC.getTopicId()).hashCode();

                NotificationExtKt.show(notification, context, notificationId, notificationBuilder);

            } else if(storyInteractionMessageObj.getInteraction_type() == StoryInteractionType.FOLLOW.getInteractionType()){
                // Mirrors the like branch, but uses the follower text and the FOLLOW type extra.
                intent.putExtra("STORY_INTERACTION_TYPE_KEY", StoryInteractionType.FOLLOW);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(String.format(context.getString(R.string.new_follower_push_notification), storyInteractionMessageObj.getStoryTitle()))))
                        .setContentText(Html.fromHtml(String.format(context.getString(R.string.new_follower_push_notification), storyInteractionMessageObj.getStoryTitle())))
                        .setContentIntent(pendingIntent);

                Notification notification = notificationBuilder.build();
                notificationId = (storyInteractionMessageObj.getStoryIdRef()+"_"+storyInteractionMessageObj.getStoryDeviceRef()+"_"+ MessageType.STORY_INTERACTION_TOPIC.getTopicId()).hashCode();

                NotificationExtKt.show(notification, context, notificationId, notificationBuilder);
            }
        }
    }

    /**
     * Saves nothing when the message carries no metadata.
     */
    private void saveNotification(final StoryInteractionMessageObj storyInteractionMessageObj){
        final StoryMetadata storyMetadata = storyInteractionMessageObj.getStoryMetadata();
        if(storyMetadata != null){
            NotificationMessageParameters.NotificationType type;
            // Only LIKE maps to NEW_LIKE; every other interaction type is stored as NEW_FOLLOWER.
            if(storyInteractionMessageObj.getInteraction_type() == StoryInteractionType.LIKE.getInteractionType())
                type = NotificationMessageParameters.NotificationType.NEW_LIKE;
            else
                type = NotificationMessageParameters.NotificationType.NEW_FOLLOWER;

            NotificationMessageParameters params = new NotificationMessageParameters(type, storyMetadata, new Date().getTime());
            // The counters are raised before the insert starts, so they go up even if the insert
            // later fails.
            AppUtils.increaseNewNotificationsCounter(context);

            //Increase counter on app icon if app isn't opened
            if(!AppUtils.isApplicationVisible(context)){
                AppUtils.increaseAppIconNotificationsCounter(context);
                // The icon badge is set to the stored icon count after that count is incremented.
                AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
            }

            // A successful insert posts a refresh so that open screens can reload; a failure is
            // ignored.
            localDataRepository.makeDbInsert(new DbInsertObj<>(params), new DbOperationListener<NotificationMessageParameters>() {
                @Override
                public void onSuccess(DbOperationResult result) {
                    EventBus.getDefault().post(new RefreshContentEvent());
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }
}
