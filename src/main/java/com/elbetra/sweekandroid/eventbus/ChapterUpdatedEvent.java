/*
 * Holds a chapter and, optionally, a story, both set through a constructor and read back through
 * getters, with no setters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;

public class ChapterUpdatedEvent {
    private Chapter chapter;
    private Story story;

    /**
     * This form leaves story null, so getStory returns null for such instances.
     */
    public ChapterUpdatedEvent(Chapter chapter) {
        this.chapter = chapter;
    }

    public ChapterUpdatedEvent(Story story, Chapter chapter) {
        this.chapter = chapter;
        this.story = story;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public Story getStory() {
        return story;
    }
}
