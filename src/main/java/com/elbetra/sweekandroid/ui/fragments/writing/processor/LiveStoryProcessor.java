/*
 * Produces a story whose chapter list holds only published chapters, relinked into a contiguous
 * chain. getLiveStory copies the story, attaches metadata carrying the original's statistics, and
 * runs the published-chapter walk on the copy; getPublishedChaptersStory runs the same walk on the
 * original story in place. The walk moves the shared StoryManager's current chapter along the
 * chain, starting from whatever chapter it points at. It gathers published chapters into a map
 * keyed by position and then rewrites their next and previous references.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.processor;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStoryProcessor {

    private Story story;
    private StoryManager storyManager;

    public LiveStoryProcessor(Story story) {

        this.story = story;

        storyManager = new StoryManager(story);
    }

    /**
     * Returns null when the story has no chapters. Otherwise it returns the upload copy; if no
     * published chapter is found, the walk does not replace the copy's chapter list or
     * first-chapter reference.
     */
    public Story getLiveStory(Context context) {

        if (story.getChapterList() == null || story.getChapterList().isEmpty()) {

            return null;
        }

        Story storyForUpload = Story.createStoryForUpload(story);

        StoryMetadata metadata = null;

        if (storyForUpload.getStoryMetadata() != null) {

            metadata = storyForUpload.getStoryMetadata();

            // In both branches, statistics come from the original story's metadata, or from a
            // fresh Statistic when the original has no metadata.
            Statistic statistic = story.getStoryMetadata() != null
                    ? story.getStoryMetadata().getStatistics() : new Statistic();

            metadata.setStatistics(statistic);

        } else {

            // When the copy has no metadata, one is built from the copy's id, device, title,
            // description and cover references, plus the saved user profile.
            metadata = new StoryMetadata();
            metadata.setServerId(storyForUpload.getServerId());
            metadata.setDevice(storyForUpload.getDevice());
            metadata.setProfile(AuthUtils.Companion.getInstance().getSavedUserProfile(context));
            metadata.setDescription(storyForUpload.getDescription());
            metadata.setTitle(storyForUpload.getTitle());
            metadata.setCoverIdRef(storyForUpload.getCoverIdRef());
            metadata.setCoverDeviceRef(storyForUpload.getCoverDeviceRef());

            Statistic statistic = story.getStoryMetadata() != null
                    ? story.getStoryMetadata().getStatistics() : new Statistic();

            metadata.setStatistics(statistic);
        }

        storyForUpload.setStoryMetadata(metadata);

        addPublishedChapters(storyForUpload);

        return storyForUpload;
    }

    public Story getPublishedChaptersStory() {

        // Mutates and returns the original story, not a copy.
        addPublishedChapters(story);

        return story;
    }

    /**
     * Leaves the story untouched when no published chapter is found. Otherwise the first published
     * chapter becomes the story's first chapter, and the chapter list is replaced by the relinked
     * published chapters.
     */
    private void addPublishedChapters(Story story) {

        Map<Integer, Chapter> orderedChapters = new HashMap<>();

        Chapter currentChapter = getFirstPublishedChapter();

        if (currentChapter != null) {

            story.setFirstChapterIdRef(currentChapter.getServerId());
            story.setFirstChapterDeviceRef(currentChapter.getDevice());

            storyManager.setCurrentChapter(currentChapter.getServerId(),
                    currentChapter.getDevice());

            orderedChapters.put(0, Chapter.createChapterForUpload(currentChapter));

            addFollowingChapters(currentChapter, orderedChapters);

            story.setChapters(createCorrectChapterSequence(orderedChapters));
        }
    }

    private Chapter getFirstPublishedChapter() {

        // Starts from the manager's current chapter; if that chapter is unpublished, the walk
        // skips ahead to the first published chapter after it.
        Chapter initialChapter = storyManager.getCurrentChapter();

        if (initialChapter != null) {

            if (initialChapter.getIsPublished() == 1) {

                return initialChapter;
            }

            return getNextPublishedChapter(initialChapter);
        }

        return null;
    }

    private Chapter getNextPublishedChapter(Chapter currentChapter) {

        // Moves the manager to this chapter so that getNextChapter reads its successor. Recursion
        // skips unpublished chapters, one stack frame per skipped chapter, and only published
        // chapters are returned, as upload copies.
        storyManager.setCurrentChapter(currentChapter.getServerId(), currentChapter.getDevice());

        Chapter nextChapter = storyManager.getNextChapter();

        if (nextChapter != null) {

            if (nextChapter.getIsPublished() == 1) {

                return Chapter.createChapterForUpload(nextChapter);
            }

            return getNextPublishedChapter(nextChapter);
        }

        return null;
    }

    private void addFollowingChapters(Chapter currentChapter, Map<Integer, Chapter> orderedChapters) {

        Chapter nextChapter = getNextPublishedChapter(currentChapter);

        // Positions start at 1 because the first published chapter already sits at key 0. The walk
        // returns only published chapters, so the keys stay contiguous: for A (published), B
        // (unpublished), C (published), the map ends as 0 to A and 1 to C.
        int count = 1;

        while (nextChapter != null) {

            if (nextChapter.getIsPublished() == 1) {

                orderedChapters.put(count, Chapter.createChapterForUpload(nextChapter));
            }

            nextChapter = getNextPublishedChapter(nextChapter);

            count++;

            SLog.d(this.getClass().getName(), "" + count);

        }
    }

    private List<Chapter> createCorrectChapterSequence(Map<Integer, Chapter> orderedChapters) {

        List<Chapter> chapters = new ArrayList<>();

        // Links each entry to the entry at the next key, and clears the next reference of the last
        // one. With 0 to A and 1 to C, A points next to C, C points back to A, and C has no next
        // chapter.
        for (int i = 0; i < orderedChapters.values().size(); i++) {

            Chapter originChapter = orderedChapters.get(i);

            Chapter nextChapter = orderedChapters.get(i + 1);

            if (nextChapter != null) {

                originChapter.setNextChapterIdRef(nextChapter.getServerId());
                originChapter.setNextChapterDeviceRef(nextChapter.getDevice());

                nextChapter.setPreviousChapterIdRef(originChapter.getServerId());
                nextChapter.setPreviousChapterDeviceRef(originChapter.getDevice());

                chapters.add(originChapter);

            } else {

                originChapter.setNextChapterIdRef(null);
                originChapter.setNextChapterDeviceRef(null);

                chapters.add(originChapter);
            }
        }

        return chapters;
    }
}
