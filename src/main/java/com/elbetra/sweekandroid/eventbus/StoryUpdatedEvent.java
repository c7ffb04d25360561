/*
 * Wraps one Story given at construction and returned unchanged by getStory.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Story;

public class StoryUpdatedEvent {
    private Story story;

    public StoryUpdatedEvent(Story story) {
        this.story = story;
    }

    public Story getStory() {
        return story;
    }
}
