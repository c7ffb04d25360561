/*
 * Handles a push message about a chapter change. parse decodes the JSON into a
 * ChapterUpdateMessageObj and drops it if the logged user is on its exclusion list. executeUpdate
 * then picks one of four actions by operation type: patch chapter attributes locally, refetch the
 * chapter, delete it, or fetch a new chapter and its story and post a notification. Network
 * results arrive in listener callbacks that write through LocalDataRepository. Successful writes
 * post a RefreshContentEvent on the default EventBus. The context and token fields are set only in
 * parse and read by every later helper, so parse must run first.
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
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.NotificationExtKt;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.AttributesMessageObject;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.ChapterUpdateMessageObj;
import com.elbetra.sweekandroid.datasource.network.listeners.GetChapterRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds per-message state, so each instance serves one message: a second parse call overwrites
 * context and token.
 */
public class UpdateChapterMessage implements GCMMessage {

    /**
     * Remote and local repositories come from the constructor and are used by every handler; none
     * is created here.
     */
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;

    /**
     * Stays null until parse assigns it; the network, notification and counter helpers all depend
     * on it.
     */
    private Context context;
    /**
     * The auth token is read once in parse and reused for both the chapter and the story requests.
     */
    private String token;

    /**
     * Package-private, so instances are built inside this messages package.
     */
    UpdateChapterMessage(RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository) {
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
    }

    @Override
    public void parse(Context context, String data) {
        this.context = context;
        this.token = AuthUtils.Companion.getInstance().getTokenString(context);
        // A payload that does not convert gives null, and then the message is dropped without any
        // further action.
        ChapterUpdateMessageObj updateMessageObj = (ChapterUpdateMessageObj) AppUtils.convertJsonToObjString(data, ChapterUpdateMessageObj.class);
        if(updateMessageObj != null) {
            // The update applies outright when there is no exclusion list or no user is logged in,
            // which the code marks with -1.
            boolean isUpdateApplicable = updateMessageObj.getNotApplicableUserIds() == null || updateMessageObj.getNotApplicableUserIds().isEmpty() ||
                    AuthUtils.Companion.getInstance().getLoggedUserId(context) == -1;

            if(!isUpdateApplicable) {
                // applicable unless the logged user is excluded
                isUpdateApplicable = true;
                // Otherwise the logged user id is looked up in the exclusion list. Example: list
                // [5, 9] with logged user 9 sets the flag to false; with user 7 it stays true.
                for(Long userId : updateMessageObj.getNotApplicableUserIds()) {
                    if(userId.equals(AuthUtils.Companion.getInstance().getLoggedUserId(context))) {
                        isUpdateApplicable = false;
                        break;
                    }
                }
            }

            // Every branch of executeUpdate reads the composite key, so a message without one is
            // ignored.
            if(isUpdateApplicable && updateMessageObj.getUpdateCompositeKey() != null) {
                executeUpdate(updateMessageObj);
            }
        }
    }

    private void executeUpdate(ChapterUpdateMessageObj updateMessageObj) {
        ChapterUpdateMessageObj.OperationType operationType = updateMessageObj.getOperationType();
        ObjectCompositeKey objectCompositeKey = updateMessageObj.getUpdateCompositeKey();
        AttributesMessageObject attributesMessageObj = updateMessageObj.getAttributes();
        StoryMetadata storyMetadata = updateMessageObj.getStoryMetadata();
        // The story id and device come from top-level message fields and are copied onto the
        // metadata, so later inserts of the metadata carry them.
        if(storyMetadata != null) {
            storyMetadata.setServerId(updateMessageObj.getStory_id());
            storyMetadata.setDevice(updateMessageObj.getStory_device());
        }
        switch (operationType) {

            case ATTRIBUTES: //update chapter attributes.
                updateChapterAttributes(attributesMessageObj, objectCompositeKey);
                break;
            case FETCH: //fetch and show notification for new added chapter
                fetchNewChapter(storyMetadata, objectCompositeKey);
                // Built from the id, device and title carried in the message metadata, not from
                // fetched data. FETCH therefore needs non-null storyMetadata, because it is
                // dereferenced here.
                showNotification(objectCompositeKey.getId(), storyMetadata.getServerId(),
                        storyMetadata.getDevice(), storyMetadata.getTitle());
                break;
            case REFETCH: //refetch chapter
                refetchChapter(storyMetadata, objectCompositeKey);
                break;
            case REMOVE: //delete chapter
                executeDelete(objectCompositeKey);
                break;
            // Any operation type not listed above is treated as REFETCH.
            default: // default behaviour is refetch
                refetchChapter(storyMetadata, objectCompositeKey);
                break;
        }
    }

    private void executeDelete(ObjectCompositeKey objectCompositeKey) {

        // Deletes the chapter row matching both server_id and device. No listener is passed, so no
        // refresh event follows a delete.
        DbDeleteObj<Chapter> dbDeleteObj = new DbDeleteObj<Chapter>("server_id", objectCompositeKey.getId(), "device", objectCompositeKey.getDevice(), RepositoryType.CHAPTER_REPOSITORY_TYPE);
        localDataRepository.makeDbDelete(dbDeleteObj, null);
    }

    /**
     * First stores the message's author profile and the story metadata linked to it through
     * userRef. If the device is online, it then fetches the chapter and overwrites the local copy.
     * Offline, only the metadata is saved.
     */
    private void refetchChapter(StoryMetadata storyMetadata,  final ObjectCompositeKey objectCompositeKey) {
        if(storyMetadata != null) {
            final Profile profile = storyMetadata.getLimitedProfile();
            if(profile != null) {
                localDataRepository.makeDbInsert(new DbInsertObj<>(profile), null);
                storyMetadata.setProfile(profile);
                // The profile's user reference is converted to a Long before it is set as the
                // metadata's userRef.
                storyMetadata.setUserRef(Long.valueOf(profile.getUserRef()));
                localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), null);
            }
        }

        // Without a connection no request is attempted and nothing is retried later.
        if(AppUtils.haveNetworkConnection(context)) {

            retrofitRemoteDataRepository.getChapter(true, token, objectCompositeKey.getId(), objectCompositeKey.getDevice(), new GetChapterRequestListener() {
                @Override
                public void onRequestFailed(Throwable error) {
                    error.printStackTrace();
                }

                @Override
                public void onRequestSuccess(Chapter response) {

                    // The update is built from the whole fetched chapter object rather than from a
                    // field map.
                    DbUpdateObj<Chapter> dbUpdateObj = new DbUpdateObj<>(response);
                    localDataRepository.makeDbUpdate(dbUpdateObj, new DbOperationListener<Chapter>() {
                        @Override
                        public void onSuccess(DbOperationResult<Chapter> result) {
                            // Screens are asked to reload only after the local write succeeds.
                            EventBus.getDefault().post(new RefreshContentEvent());
                        }

                        @Override
                        public void onFailed() {
                            SLog.d(getClass().getName(), "Update chapter operation failed");
                        }
                    });
                }
            });
        }
    }

    /**
     * Does the same profile and metadata save as refetchChapter, then chains two requests. The
     * fetched chapter's story references drive the story request. The story's own id and device
     * then replace those on the metadata, which is inserted again and handed to saveStory.
     */
    private void fetchNewChapter(final StoryMetadata storyMetadata, final ObjectCompositeKey objectCompositeKey) {
        if(storyMetadata != null) {
            final Profile profile = storyMetadata.getLimitedProfile();
            if(profile != null) {
                localDataRepository.makeDbInsert(new DbInsertObj<>(profile), null);
                storyMetadata.setProfile(profile);
                storyMetadata.setUserRef(Long.valueOf(profile.getUserRef()));
                localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), null);
            }
        }

        if(AppUtils.haveNetworkConnection(context)) {

            retrofitRemoteDataRepository.getChapter(true, token, objectCompositeKey.getId(), objectCompositeKey.getDevice(), new GetChapterRequestListener() {
                @Override
                public void onRequestFailed(Throwable error) {
                    error.printStackTrace();
                }

                @Override
                public void onRequestSuccess(final Chapter response) {
                    // The story is fetched by the references carried in the returned chapter, not
                    // by the ids in the message.
                    retrofitRemoteDataRepository.getStory(true, token, response.getStoryIdRef(), response.getStoryDeviceRef(), new GetStoryRequestListener() {
                        @Override
                        public void onRequestFailed(Throwable error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onRequestSuccess(Story story) {
                            story.parseChaptersElementList();
                            // The server's story id and device override whatever the message
                            // supplied.
                            storyMetadata.setServerId(story.getServerId());
                            storyMetadata.setDevice(story.getDevice());
                            localDataRepository.makeDbInsert(new DbInsertObj<>(storyMetadata), null);
                            story.setStoryMetadata(storyMetadata);
                            saveStory(story, response);
                        }
                    });
                }
            });
        }
    }

    /**
     * Links the new chapter to its story, inserts the story, and records a NEW_CHAPTER
     * notification timestamped with the current time in milliseconds.
     */
    private void saveStory(final Story story, final Chapter newChapter) {

        newChapter.setStory(story);

        localDataRepository.makeDbInsert(new DbInsertObj<>(story), null);
        NotificationMessageParameters notificationMessageParameters = new NotificationMessageParameters(NotificationMessageParameters.NotificationType.NEW_CHAPTER, story.getStoryMetadata(), new Date().getTime());
        notificationMessageParameters.setProfile(story.getStoryMetadata().getProfile());
        // The in-app counter grows for every new chapter. The launcher badge counter grows only
        // while the app is not visible, and the badge is then set to the running total, e.g. 3
        // after three hidden updates.
        AppUtils.increaseNewNotificationsCounter(context);
        if(!AppUtils.isApplicationVisible(context)) {
            AppUtils.increaseAppIconNotificationsCounter(context);
            AppBadger.applyCount(context, AppUtils.getAppIconNotificationsCount(context));
        }

        // A failed insert of the notification record is ignored, and no refresh event is posted
        // for it.
        localDataRepository.makeDbInsert(new DbInsertObj<>(notificationMessageParameters), new DbOperationListener<NotificationMessageParameters>() {
            @Override
            public void onSuccess(DbOperationResult<NotificationMessageParameters> result) {
                EventBus.getDefault().post(new RefreshContentEvent());
            }

            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * Only non-null attributes go into the update map. For example, a message with a title and
     * modified_time but no is_published sets just those two columns. If attributes is null,
     * nothing is written.
     */
    private void updateChapterAttributes(AttributesMessageObject attributes, final ObjectCompositeKey objectCompositeKey) {
        if(attributes != null) {
            HashMap<String, Object> fieldsToUpdate = new HashMap<>();

            if(attributes.getIs_published() != null) {
                fieldsToUpdate.put("is_published", attributes.getIs_published());
            }
            if(attributes.getModified_time() != null) {
                fieldsToUpdate.put("modified_time", attributes.getModified_time());
            }
            if(attributes.getTitle() != null) {
                fieldsToUpdate.put("title", attributes.getTitle());
            }

            // The target row is matched on both server_id and device from the message key.
            DbUpdateObj<Chapter> dbUpdateObj = new DbUpdateObj<>("server_id", objectCompositeKey.getId(),
                    "device", objectCompositeKey.getDevice(), fieldsToUpdate, RepositoryType.CHAPTER_REPOSITORY_TYPE);
            localDataRepository.makeDbUpdate(dbUpdateObj, new DbOperationListener<Chapter>() {
                @Override
                public void onSuccess(DbOperationResult<Chapter> result) {
                    EventBus.getDefault().post(new RefreshContentEvent());
                }

                @Override
                public void onFailed() {
                    SLog.d(getClass().getName(), "Update chapter operation failed");
                }
            });
        }
    }


    /**
     * Builds a bare Story from the arguments only to create intent extras and the notification
     * text. It also flags the story as updated through StoryUtils and posts a refresh before the
     * notification is shown.
     */
    private void showNotification(long chapterId, int storyId, long storyDevice, String storyTitle) {

        Story story = new Story();
        story.setServerId(storyId);
        story.setDevice(storyDevice);
        story.setTitle(storyTitle);

        StoryUtils.newUpdateForStory(context, story.getServerId(), story.getDevice());
        EventBus.getDefault().post(new RefreshContentEvent());

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "sweek_notifications_channel")
                        .setSmallIcon(R.drawable.ic_menu)
                        .setContentTitle("Sweek")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);


        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
        resultIntent.putExtra("CHAPTER_KEY", chapterId);
        // The id is the hash of "storyId_device_topicId", so every chapter update for one story
        // yields the same value. For example, story 12 on device 3 always hashes "12_3_" plus the
        // topic id.
        resultIntent.putExtra("notificationId", (story.getServerId() + "_" + story.getDevice() + "_" + MessageType.CHAPTER_UPDATE_TOPIC.getTopicId()).hashCode());
        // Together these flags clear any existing task and start MainActivity as the root of a new
        // one.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent resultPendingIntent;

        // The same hash is computed again and used both as the PendingIntent request code and as
        // the id passed to show.
        int notificationId = (story.getServerId() + "_" + story.getDevice() + "_" + MessageType.CHAPTER_UPDATE_TOPIC.getTopicId()).hashCode();
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        // The localized template is formatted with the story title and parsed as HTML. The result
        // is used as both the expanded big text and the collapsed content text.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(String.format(context.getString(R.string.new_chapter_available_push_notification), story.getTitle())))).setContentText(Html.fromHtml(String.format(context.getString(R.string.new_chapter_available_push_notification), story.getTitle())))
                .setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationExtKt.show(notification, context, notificationId, notificationBuilder);
    }

}
