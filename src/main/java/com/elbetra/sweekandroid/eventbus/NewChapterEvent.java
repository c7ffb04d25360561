/*
 * Pairs a Story with a Chapter, both set by the only constructor and returned unchanged by
 * getters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;

public class NewChapterEvent {
    private Chapter chapter;
    private Story story;

    /**
     * The argument order is story, then chapter; nulls are stored without checks.
     */
    public NewChapterEvent(Story story, Chapter chapter) {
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
