/*
 * Bundles a story id, a story device value and a comment count, all fixed at construction and
 * returned unchanged by getters.
 */
package com.elbetra.sweekandroid.eventbus;

public class CommentsStatsUpdatedEvent {
    /**
     * Boxed types, so any of the three fields may be null if null is passed in.
     */
    private Integer storyId;
    private Long storyDevice;
    private Integer nrComments;

    public CommentsStatsUpdatedEvent(Integer storyId, Long storyDevice, Integer nrComments) {
        this.storyId = storyId;
        this.storyDevice = storyDevice;
        this.nrComments = nrComments;
    }

    public Integer getStoryId() {
        return storyId;
    }

    public Long getStoryDevice() {
        return storyDevice;
    }

    public Integer getNrComments() {
        return nrComments;
    }
}
