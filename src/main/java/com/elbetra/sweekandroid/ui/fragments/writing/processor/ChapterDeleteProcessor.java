/*
 * Unlinks one chapter from its story's doubly linked chapter chain so that it can be deleted. The
 * constructor places a StoryManager on the chapter by server id and device and asks it for the
 * chapter's neighbours. It then rewrites the neighbours' next and previous references and the
 * story's first-chapter reference so the chain skips the chapter, and lowers the story's chapter
 * count. The getters return the story, the chapter and both neighbours as they stand after this
 * has run.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.processor;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.ui.managers.StoryManager;

public class ChapterDeleteProcessor {

    private Chapter previousChapter;
    private Chapter nextChapter;
    private Chapter chapterToDelete;
    private Story story;
    private StoryManager storyManager;

    public ChapterDeleteProcessor(Story story, Chapter chapterToDelete) {

        this.story = story;

        this.chapterToDelete = chapterToDelete;

        // The chapter's server id and device are unboxed here, so both must be non-null or
        // construction fails with a NullPointerException.
        storyManager = new StoryManager(story, chapterToDelete.getServerId().intValue(),
                chapterToDelete.getDevice().longValue());

        // Both neighbours must be found before updateReferences runs, because both update steps
        // read these fields; null means the chapter sits at that end of the chain.
        previousChapter = findPreviousChapter();
        nextChapter = findNextChapter();

        updateReferences();

    }

    private Chapter findPreviousChapter() {

        return storyManager.getPreviousChapter();
    }

    private Chapter findNextChapter() {

        return storyManager.getNextChapter();
    }

    public Story getStory() {
        return this.story;
    }

    public Chapter getChapterToDelete() {
        return this.chapterToDelete;
    }

    public Chapter getPreviousChapter() {
        return this.previousChapter;
    }

    public Chapter getNextChapter() {
        return this.nextChapter;
    }

    public void updateReferences() {

        updatePreviousChapterReferences();
        updateNextChapterReferences();
        updateStoryNoOfChapters();
    }

    /**
     * With neighbours P and N, the chain P, X, N becomes P, N. With no previous chapter, the next
     * chapter (or null) becomes the story's first chapter.
     */
    private void updatePreviousChapterReferences() {

        if (previousChapter != null) {

            if (nextChapter != null) {

                previousChapter.setNextChapterIdRef(nextChapter.getServerId());
                previousChapter.setNextChapterDeviceRef(nextChapter.getDevice());

            } else {

                previousChapter.setNextChapterIdRef(null);
                previousChapter.setNextChapterDeviceRef(null);
            }

        } else {

            if (nextChapter != null) {

                story.setFirstChapterIdRef(nextChapter.getServerId());
                story.setFirstChapterDeviceRef(nextChapter.getDevice());

            } else {

                story.setFirstChapterIdRef(null);
                story.setFirstChapterDeviceRef(null);
            }
        }

    }

    /**
     * Covers the same four neighbour cases from the next chapter's side. With no previous chapter,
     * the next chapter loses its previous reference and becomes the story's first chapter.
     */
    private void updateNextChapterReferences() {

        if (nextChapter != null) {

            if (previousChapter != null) {

                nextChapter.setPreviousChapterIdRef(previousChapter.getServerId());
                nextChapter.setPreviousChapterDeviceRef(previousChapter.getDevice());

            } else {

                nextChapter.setPreviousChapterIdRef(null);
                nextChapter.setPreviousChapterDeviceRef(null);

                story.setFirstChapterIdRef(nextChapter.getServerId());
                story.setFirstChapterDeviceRef(nextChapter.getDevice());
            }

        } else {

            if (previousChapter != null) {

                previousChapter.setNextChapterIdRef(null);
                previousChapter.setNextChapterDeviceRef(null);

            } else {

                story.setFirstChapterIdRef(null);
                story.setFirstChapterDeviceRef(null);
            }
        }
    }

    /**
     * The count is read from the manager and clamped at zero: 5 becomes 4, and 0 stays 0.
     */
    private void updateStoryNoOfChapters() {

        story.setNrOfChapters(
                storyManager.getNoOfChapters() > 0 ? storyManager.getNoOfChapters() - 1 : 0);
    }
}
