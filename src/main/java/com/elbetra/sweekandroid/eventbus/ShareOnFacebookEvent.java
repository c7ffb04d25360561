/*
 * Holds one of a Story, a Profile or a link String, chosen by which constructor is called.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;

public class ShareOnFacebookEvent {

    /**
     * The two fields a constructor does not set stay null, so receivers can test the getters for
     * null to tell which kind was given.
     */
    private Story story;
    private Profile profile;
    private String link;

    public ShareOnFacebookEvent(Story story) {
        this.story = story;
    }

    public ShareOnFacebookEvent(Profile profile) {
        this.profile = profile;
    }

    public ShareOnFacebookEvent(String link) {
        this.link = link;
    }

    public Story getStory() {
        return story;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getLink() {
        return link;
    }
}
