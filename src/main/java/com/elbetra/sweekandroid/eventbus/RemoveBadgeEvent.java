/*
 * Identifies a story by a boxed id and a boxed device id, either of which may be null, both fixed
 * at construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class RemoveBadgeEvent {
    private Integer storyId;
    private Long storyDeviceId;

    public RemoveBadgeEvent(Integer storyId, Long storyDeviceId) {
        this.storyId = storyId;
        this.storyDeviceId = storyDeviceId;
    }

    public Integer getStoryId() {
        return storyId;
    }

    public Long getStoryDeviceId() {
        return storyDeviceId;
    }
}
