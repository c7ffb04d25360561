/*
 * Pairs a followed flag with a follower count, both set once at construction; the count is stored
 * as given, not derived from the flag.
 */
package com.elbetra.sweekandroid.eventbus;

public class StoryFollowedEvent {
    private boolean isFollowed;
    private int nrOfFollowers;

    public StoryFollowedEvent(boolean isFollowed, int nrOfFollowers) {
        this.isFollowed = isFollowed;
        this.nrOfFollowers = nrOfFollowers;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public int getNrOfFollowers() {
        return nrOfFollowers;
    }
}
