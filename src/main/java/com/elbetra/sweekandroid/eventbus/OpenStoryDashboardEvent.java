/*
 * Holds a story server id and a story device value, both boxed so either may be null, and both
 * fixed at construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class OpenStoryDashboardEvent {
    private Integer storyServerId;
    private Long storyDevice;

    public OpenStoryDashboardEvent(Integer storyServerId, Long storyDevice) {
        this.storyServerId = storyServerId;
        this.storyDevice = storyDevice;
    }

    public Integer getStoryServerId() {
        return storyServerId;
    }

    public Long getStoryDevice() {
        return storyDevice;
    }
}
