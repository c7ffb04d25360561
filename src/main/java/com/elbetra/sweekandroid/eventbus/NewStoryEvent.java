/*
 * Wraps one Story given at construction and returned unchanged by getStory.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Story;

public class NewStoryEvent {

    private Story story;

    public NewStoryEvent(Story story) {
        this.story = story;
    }

    public Story getStory() {
        return story;
    }


}
