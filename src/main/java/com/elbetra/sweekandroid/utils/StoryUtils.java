package com.elbetra.sweekandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Cover;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Story helpers shared by the screens: opening a story's cover, the light copies of stories and
 * chapters that are passed in intents, the locally kept "liked" and "new updates" marks, and the
 * local records of an image file about to be uploaded.
 */
public class StoryUtils {

    /**
     * Extra telling ReadingActivity to open on the story's cover (details) page.
     */
    public static final String SHOW_STORY_COVER_KEY = "SHOW_STORY_COVER_KEY";

    /**
     * The liked marks and the update counters share this one file.
     */
    private static final String USER_PREF = "USER_PREF";
    /**
     * A story is keyed by its server id and device together: serverId 42 and device 7 give
     * "LIKED_STORY_42_7".
     */
    private static final String LIKED_STORY_PREF_KEY = "LIKED_STORY_%d_%d";
    private static final String STORY_NEW_UPDATES_PREF_KEY = "STORY_NEW_UPDATES_%d_%d";
    private static final String IMAGE_MIME_TYPE = "image/jpeg";

    /**
     * This class has static helpers only and is never instantiated.
     */
    private StoryUtils() {
    }

    public static void openStoryCoverActivity(Context context, Story story) {
        openStoryCoverActivity(context, story, null);
    }

    /**
     * Opens the cover page of the story; the new updates counted for it are then seen.
     *
     * @param pathType where the story is opened from (for the usage events), may be null.
     */
    public static void openStoryCoverActivity(Context context, Story story, PathType pathType) {
        // With a null context or story nothing opens, and the update counter is left unchanged.
        if (context == null || story == null) {
            return;
        }
        // The counter is cleared before the screen starts, so it reads 0 from now on.
        clearStoryNewUpdates(context, story.getServerId(), story.getDevice());

        Intent intent = new Intent(context, ReadingActivity.class);
        // The light copy leaves out the chapters, which keeps the intent's Bundle small.
        intent.putExtra("STORY_KEY", getMinimalDetailsFromStory(story));
        intent.putExtra(SHOW_STORY_COVER_KEY, true);
        if (pathType != null) {
            intent.putExtra("SOURCE_PATH_KEY", pathType);
        }
        // A non-Activity Context, such as the application or a service, cannot start an activity
        // without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return a copy of the story without its chapters, light enough to travel in an intent.
     */
    public static Story getMinimalDetailsFromStory(Story source) {
        // A null story gives a null copy.
        if (source == null) {
            return null;
        }
        Story story = new Story();
        story.setId(source.getId());
        story.setServerId(source.getServerId());
        story.setDevice(source.getDevice());
        story.setCreatedTime(source.getCreatedTime());
        story.setModifiedTime(source.getModifiedTime());
        story.setLastChangedTime(source.getLastChangedTime());
        story.setUserRef(source.getUserRef());
        story.setProfileIdRef(source.getProfileIdRef());
        story.setProfileDevRef(source.getProfileDevRef());
        story.setTitle(source.getTitle());
        story.setDescription(source.getDescription());
        story.setRating(source.getRating());
        story.setCategoryRef(source.getCategoryRef());
        story.setCategoryRef1(source.getCategoryRef1());
        story.setTagsInline(source.getTagsInline());
        story.setStoryLanguage(source.getStoryLanguage());
        story.setNrOfChapters(source.getNrOfChapters());
        story.setIsPublished(source.getIsPublished());
        story.setIsFinished(source.getIsFinished());
        story.setCoverIdRef(source.getCoverIdRef());
        story.setCoverDeviceRef(source.getCoverDeviceRef());
        story.setFirstChapterIdRef(source.getFirstChapterIdRef());
        story.setFirstChapterDeviceRef(source.getFirstChapterDeviceRef());
        story.setShookStatRef(source.getShookStatRef());
        story.setChookStatRef(source.getChookStatRef());
        story.setCopyrightRef(source.getCopyrightRef());
        story.setStatistic(source.getStatistic());
        story.setStoryMetadata(source.getStoryMetadata());
        story.setAddedToLib(source.getAddedToLib());
        story.setIsSynced(source.getIsSynced());
        // The chapters are left out on purpose, since the copy is meant to travel in intents.
        story.setChapters(null);
        story.setChaptersElement(null);
        return story;
    }

    /**
     * @return a story holding the listing details of the metadata (and the metadata itself).
     */
    public static Story getMinimalDetailsFromStoryMetadata(StoryMetadata storyMetadata) {
        if (storyMetadata == null) {
            return null;
        }
        Story story = new Story();
        // The server id and device are set only when the metadata has them. Otherwise the new
        // Story keeps its own values.
        if (storyMetadata.getServerId() != null) {
            story.setServerId(storyMetadata.getServerId());
        }
        if (storyMetadata.getDevice() != null) {
            story.setDevice(storyMetadata.getDevice());
        }
        story.setCreatedTime(storyMetadata.getCreatedTime());
        story.setModifiedTime(storyMetadata.getModifiedTime());
        story.setLastChangedTime(storyMetadata.getLastChangedTime());
        story.setUserRef(storyMetadata.getUserRef());
        story.setProfileIdRef(storyMetadata.getProfileIdRef());
        story.setProfileDevRef(storyMetadata.getProfileDevRef());
        story.setTitle(storyMetadata.getTitle());
        story.setDescription(storyMetadata.getDescription());
        story.setRating(storyMetadata.getRating());
        story.setCategoryRef(storyMetadata.getCategoryRef());
        // The second category, the language, the first chapter refs and the published/finished
        // flags are not taken from the metadata.
        story.setTagsInline(storyMetadata.getTagsInline());
        story.setNrOfChapters(storyMetadata.getNrOfChapters());
        story.setCoverIdRef(storyMetadata.getCoverIdRef());
        story.setCoverDeviceRef(storyMetadata.getCoverDeviceRef());
        story.setShookStatRef(storyMetadata.getShookStatRef());
        story.setChookStatRef(storyMetadata.getChookStatRef());
        // The metadata's getter is the plural getStatistics.
        story.setStatistic(storyMetadata.getStatistics());
        story.setStoryMetadata(storyMetadata);
        return story;
    }

    /**
     * @return a copy of the chapter without its story.
     */
    public static Chapter getMinimalDetailsFromChapter(Chapter source) {
        if (source == null) {
            return null;
        }
        // The story is not copied, but the content is, so this copy is as large as the chapter
        // text.
        Chapter chapter = new Chapter();
        chapter.setId(source.getId());
        chapter.setServerId(source.getServerId());
        chapter.setDevice(source.getDevice());
        chapter.setCreatedTime(source.getCreatedTime());
        chapter.setModifiedTime(source.getModifiedTime());
        chapter.setUserRef(source.getUserRef());
        chapter.setStoryIdRef(source.getStoryIdRef());
        chapter.setStoryDeviceRef(source.getStoryDeviceRef());
        chapter.setNextChapterIdRef(source.getNextChapterIdRef());
        chapter.setNextChapterDeviceRef(source.getNextChapterDeviceRef());
        chapter.setPreviousChapterIdRef(source.getPreviousChapterIdRef());
        chapter.setPreviousChapterDeviceRef(source.getPreviousChapterDeviceRef());
        chapter.setTitle(source.getTitle());
        chapter.setContent(source.getContent());
        chapter.setIsPublished(source.getIsPublished());
        chapter.setShookStatRef(source.getShookStatRef());
        chapter.setChookStatRef(source.getChookStatRef());
        chapter.setOrderNo(source.getOrderNo());
        return chapter;
    }

    /**
     * @return whether the logged user liked this story (kept locally, cleared on logout).
     */
    public static boolean isStoryLiked(Context context, int serverId, long device) {
        // A missing key means the story was never liked.
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), USER_PREF,
                String.format(LIKED_STORY_PREF_KEY, serverId, device), false);
    }

    public static void likeStory(Context context, int serverId, long device, boolean toLike) {
        // Unliking stores false rather than removing the key.
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), USER_PREF,
                String.format(LIKED_STORY_PREF_KEY, serverId, device), toLike);
    }

    /**
     * @return how many updates (new chapters) arrived for the story since it was last opened.
     */
    public static int getStoryNewUpdates(Context context, int serverId, long device) {
        // A missing key reads as 0 updates.
        return SharedPreferencesManager.getInstance().getIntSettingDefaultValueZero(new WeakReference<>(context), USER_PREF,
                String.format(STORY_NEW_UPDATES_PREF_KEY, serverId, device));
    }

    /**
     * Counts one more update (new chapter) for the story.
     */
    public static void newUpdateForStory(Context context, int serverId, long device) {
        // For example, a stored 2 becomes 3, and a missing key becomes 1.
        int updates = getStoryNewUpdates(context, serverId, device);
        SharedPreferencesManager.getInstance().updateIntSetting(new WeakReference<>(context), USER_PREF,
                String.format(STORY_NEW_UPDATES_PREF_KEY, serverId, device), updates + 1);
    }

    private static void clearStoryNewUpdates(Context context, int serverId, long device) {
        // The key is removed, so the count reads back as 0.
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), USER_PREF,
                String.format(STORY_NEW_UPDATES_PREF_KEY, serverId, device));
    }

    /**
     * @return the local record of an image file of the logged user about to be uploaded
     * (fileType: UserFileItem.STORY_COVER_FULL_RES_TYPE, PROFILE_PHOTO_TYPE...); not synced yet.
     */
    public static UserFileItem generateUserItem(long fileSize, int fileType, String fileName, Context context) {
        UserFileItem userFileItem = new UserFileItem();
        // One timestamp, in milliseconds since the epoch, serves as both the create and the
        // modified time.
        long now = new Date().getTime();
        userFileItem.setBytesize(fileSize);
        userFileItem.setFiletype_ref(fileType);
        // Every "/" is stripped, so "a/b.jpg" becomes "ab.jpg". A null name stays null.
        userFileItem.setOriginal_filename(fileName != null ? fileName.replace("/", "") : null);
        // The type is always JPEG, whatever the file name says.
        userFileItem.setMime(IMAGE_MIME_TYPE);
        userFileItem.setCreate_time(now);
        userFileItem.setModified_time(now);
        userFileItem.setUser_ref(AuthUtils.Companion.getInstance().getLoggedUserId(context));
        userFileItem.setDevice(AuthUtils.Companion.getInstance().getDeviceId(context));
        // 0 marks the record as not synced yet.
        userFileItem.setIsSynced(0);
        return userFileItem;
    }

    /**
     * @return the local cover record for an uploaded cover file, with the image's size.
     */
    public static Cover generateCoverItem(UserFileItem userFileItem, Bitmap coverImage) {
        Cover cover = new Cover();
        cover.setFile_idref(userFileItem);
        // Without a bitmap, the resolution is left unset.
        if (coverImage != null) {
            cover.setX_res(coverImage.getWidth());
            cover.setY_res(coverImage.getHeight());
        }
        cover.setIsSynced(0);
        return cover;
    }
}
