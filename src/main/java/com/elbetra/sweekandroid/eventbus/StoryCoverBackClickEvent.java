/*
 * Wraps one Story passed at construction, which getStory returns as the same reference.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Story;

public class StoryCoverBackClickEvent {

    private Story story;

    public StoryCoverBackClickEvent(Story story) {
        this.story = story;
    }

    public Story getStory() {
        return story;
    }
}
