/*
 * Bundles a story's id, device value and user reference with a CommentList, all set by the single
 * constructor and returned by getters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.CommentList;

public class ShowStoryCommentsEvent {
    private Integer storyId;
    private Long storyDevice;
    private Long storyUserRef;
    private CommentList comments;

    /**
     * The argument order is id, device, user reference, then comments; the boxed values and the
     * list are stored without null checks.
     */
    public ShowStoryCommentsEvent(Integer storyId, Long storyDevice, Long storyUserRef, CommentList comments) {
        this.storyId = storyId;
        this.storyDevice = storyDevice;
        this.storyUserRef = storyUserRef;
        this.comments = comments;
    }

    public Integer getStoryId() {
        return storyId;
    }

    public Long getStoryUserRef() {
        return storyUserRef;
    }

    public Long getStoryDevice() {
        return storyDevice;
    }

    public CommentList getComments() {
        return comments;
    }
}
