/*
 * Keeps reading state for users who are not logged in, in the single SharedPreferences group
 * NOT_LOGGED_IN_READING_PREFS, through SharedPreferencesManager. Per-story block flags and
 * per-chapter visibility flags are boolean entries whose keys are built by formatting ids into key
 * templates. The resume position is four fixed entries holding the story and chapter id and
 * device. Readers must pass the same id values as the writers, since a differing value yields a
 * different key, and removeResumeStory clears the group by name.
 */
package com.elbetra.sweekandroid.utils.reading;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import java.lang.ref.WeakReference;

public class ReadingUtils {

    /**
     * Do not change these values.
     * NOT_LOGGED_RESUME_STORY_ID     -> Id del último story leído por el usuario.
     * NOT_LOGGED_RESUME_STORY_DEVICE -> Device del último story leído por el usuario.
     * NOT_LOGGED_RESUME_CHAPTER_ID     -> Id del último capítulo leído por el usuario.
     * NOT_LOGGED_RESUME_CHAPTER_DEVICE -> Device del último capítulo leído por el usuario.
     * NOT_LOGGED_IN_READING_PREFS -> Se utiliza para guardar los datos de reading de users que no se encuentran logueados.
     * NOT_LOGGED_IN_BLOCK_STORY_ID_AND_DEVICE -> Marca un story como bloqueado para la lectura.
     * NOT_LOGGED_IN_ALLOW_CHAPTER_VISIBLE_FROM_STORY -> Se utiliza para permitir al usuario acceder a la información de un chapter desde story.
     */
    private static final String NOT_LOGGED_IN_READING_PREFS                        = "NOT_LOGGED_IN_READING_PREFS";

    private static final String NOT_LOGGED_RESUME_STORY_ID = "NOT_LOGGED_RESUME_STORY_ID";
    private static final String NOT_LOGGED_RESUME_STORY_DEVICE = "NOT_LOGGED_RESUME_STORY_DEVICE";
    private static final String NOT_LOGGED_RESUME_CHAPTER_ID = "NOT_LOGGED_RESUME_CHAPTER_ID";
    private static final String NOT_LOGGED_RESUME_CHAPTER_DEVICE = "NOT_LOGGED_RESUME_CHAPTER_DEVICE";
    /**
     * Uses %s formatting of boxed values: serverId 7 and device 99 give
     * NOT_LOGGED_IN_BLOCK_STORY_7_99, and a null argument becomes the text null.
     */
    private static final String NOT_LOGGED_IN_BLOCK_STORY_ID_AND_DEVICE            = "NOT_LOGGED_IN_BLOCK_STORY_%s_%s";
    /**
     * Filled in the order story id, story device, chapter id, chapter device; for example 1, 2, 3,
     * 4 gives a key ending in _FROM_STORY_1_2_3_4.
     */
    private static final String NOT_LOGGED_IN_ALLOW_CHAPTER_VISIBLE_FROM_STORY = "NOT_LOGGED_IN_ALLOW_CHAPTER_VISIBLE_FROM_STORY_%s_%s_%s_%s";


    /**
     * Sets the flag to true. No method in this class sets it back to false; only removal of the
     * whole group clears it.
     */
    public static void blockStoryForReading(Context context, Integer serverId, Long device) {
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, String.format(NOT_LOGGED_IN_BLOCK_STORY_ID_AND_DEVICE, serverId, device), true);
    }

    public static void setChapterVisibleFromStoryForReading(Context context, Integer storyServerId, Long storyDevice, Integer chapterServerId, Long chapterDevice) {
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, String.format(NOT_LOGGED_IN_ALLOW_CHAPTER_VISIBLE_FROM_STORY, storyServerId, storyDevice, chapterServerId, chapterDevice), true);
    }

    /**
     * Reads the flag under the same formatted key as blockStoryForReading; an unset key yields
     * whatever default getBooleanSetting applies.
     */
    public static boolean isStoryBlockedForReading(Context context, Integer serverId, Long device) {
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, String.format(NOT_LOGGED_IN_BLOCK_STORY_ID_AND_DEVICE, serverId, device));
    }

    public static boolean isChapterVisibleForReadingFromStory(Context context, Integer storyServerId, Long storyDevice, Integer chapterServerId, Long chapterDevice) {
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, String.format(NOT_LOGGED_IN_ALLOW_CHAPTER_VISIBLE_FROM_STORY, storyServerId, storyDevice, chapterServerId, chapterDevice));
    }

    /**
     * Stored as four separate entries, which getResumeStory and getResumeChapter read back
     * independently.
     */
    public static void saveResumeOnStory(Context context, Integer storyServerId, Long storyDevice, Integer chapterServerId, Long chapterDevice) {
        SharedPreferencesManager.getInstance().updateIntSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_STORY_ID, storyServerId);
        SharedPreferencesManager.getInstance().updateLongSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_STORY_DEVICE, storyDevice);
        SharedPreferencesManager.getInstance().updateIntSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_CHAPTER_ID, chapterServerId);
        SharedPreferencesManager.getInstance().updateLongSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_CHAPTER_DEVICE, chapterDevice);
    }

    /**
     * Treats -1 in the story id entry as meaning no saved position, so a saved story id of -1
     * cannot be told apart from none.
     */
    public static boolean haveToResumeStory(Context context) {
        return SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_STORY_ID) != -1;
    }

    /**
     * Passes the group name rather than one key, so the block and chapter-visibility flags stored
     * in the same group fall under this deletion along with the resume position.
     */
    public static void removeResumeStory(Context context) {
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS);
    }

    /**
     * Builds a Story holding only server id and device. The device falls back to -1 when unset,
     * while the id uses getIntSetting's own default; haveToResumeStory tells whether a position
     * was saved.
     */
    public static Story getResumeStory(Context context) {
        int storyServerId = SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_STORY_ID);
        long storyDevice = SharedPreferencesManager.getInstance().getLongSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_STORY_DEVICE, -1L);
        Story story = new Story();
        story.setServerId(storyServerId);
        story.setDevice(storyDevice);
        return story;
    }

    /**
     * Chapter counterpart of getResumeStory with the same fallbacks, filled only with server id
     * and device.
     */
    public static Chapter getResumeChapter(Context context) {
        int chapterServerId = SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_CHAPTER_ID);
        long chapterDevice = SharedPreferencesManager.getInstance().getLongSetting(new WeakReference<>(context), NOT_LOGGED_IN_READING_PREFS, NOT_LOGGED_RESUME_CHAPTER_DEVICE, -1L);
        Chapter chapter = new Chapter();
        chapter.setServerId(chapterServerId);
        chapter.setDevice(chapterDevice);
        return chapter;
    }
}
