/*
 * Bundles the values a chapter operation needs into one object: context, chapter, story, Facebook
 * CallbackManager, owning ChapterFragment, and two optional insert positions. Every field is
 * private, is set once in the constructor and is only read through getters. Each insert position
 * is an Integer id paired with a Long device. ChapterCreateOperation takes the same pairs and uses
 * a position only when both of its parts are non-null. When both positions are complete, it
 * prefers "above" over "below".
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

import android.content.Context;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;

/**
 * This is class is used to send all required parameters to service in a single object.
 */

public class ChapterServiceConfigDataEvent {
    private CallbackManager callbackManager;
    private ChapterFragment chapterFragment;
    private Chapter chapter;
    private Story story;
    private Context context;
    /**
     * A null id or device leaves that side without a usable position; with neither side complete,
     * the new chapter is appended at the end of the story.
     */
    private Integer chapterInsertAboveId;
    private Integer chapterInsertBelowId;
    private Long chapterInsertAboveDevice;
    private Long chapterInsertBelowDevice;

    /**
     * The "below" pair comes before the "above" pair here, the reverse of the field order.
     * Swapping the arguments by position would silently move the insert to the other side, since
     * both pairs share the same types.
     */
    public ChapterServiceConfigDataEvent(Context context,
                                         Chapter chapter,
                                         Integer chapterInsertBelowId,
                                         Long chapterInsertBelowDevice,
                                         Integer chapterInsertAboveId,
                                         Long chapterInsertAboveDevice,
                                         Story story, CallbackManager callbackManager,
                                         ChapterFragment chapterFragment) {
        this.chapter = chapter;
        this.chapterInsertBelowId = chapterInsertBelowId;
        this.chapterInsertBelowDevice = chapterInsertBelowDevice;
        this.chapterInsertAboveId = chapterInsertAboveId;
        this.chapterInsertAboveDevice = chapterInsertAboveDevice;
        this.story = story;
        this.callbackManager = callbackManager;
        this.chapterFragment = chapterFragment;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public Story getStory() {
        return story;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public ChapterFragment getChapterFragment() {
        return chapterFragment;
    }

    public Integer getChapterInsertBelowId() {
        return chapterInsertBelowId;
    }

    public Long getChapterInsertBelowDevice() {
        return chapterInsertBelowDevice;
    }

    public Integer getChapterInsertAboveId() {
        return chapterInsertAboveId;
    }

    public Long getChapterInsertAboveDevice() {
        return chapterInsertAboveDevice;
    }
}
