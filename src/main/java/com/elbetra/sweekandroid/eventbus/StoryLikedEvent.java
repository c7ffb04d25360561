/*
 * Pairs a liked flag with a like count; getNrOfLikes returns the nrLikes field as given, not
 * computed from the flag.
 */
package com.elbetra.sweekandroid.eventbus;

public class StoryLikedEvent {
    private boolean isLiked;
    private int nrLikes;

    public StoryLikedEvent(boolean isLiked, int nrLikes) {
        this.isLiked = isLiked;
        this.nrLikes = nrLikes;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public int getNrOfLikes() {
        return nrLikes;
    }
}
