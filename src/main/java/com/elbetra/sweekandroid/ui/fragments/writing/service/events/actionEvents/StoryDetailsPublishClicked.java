/*
 * Pairs a Story and a Chapter in one event object. Both references are stored as given at
 * construction and returned by the getters, with no setters to change them.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;

/**
 * Fired when publish is clicked for the story details
 */

public class StoryDetailsPublishClicked {
    private Story story;
    private Chapter chapter;

    public StoryDetailsPublishClicked(Story story, Chapter chapter) {
        this.story = story;
        this.chapter = chapter;
    }

    public Story getStory() {
        return story;
    }

    public Chapter getChapter() {
        return chapter;
    }
}
