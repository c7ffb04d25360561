/*
 * Identifies a story by a boxed id and a boxed device value, either of which may be null, both
 * fixed at construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class StoryStatsUpdatedEvent {
    private Integer storyId;
    private Long storyDevice;

    public StoryStatsUpdatedEvent(Integer storyId, Long storyDevice) {
        this.storyId = storyId;
        this.storyDevice = storyDevice;
    }

    public Integer getStoryId() {
        return storyId;
    }

    public Long getStoryDevice() {
        return storyDevice;
    }
}
