/*
 * Event carrying a profile that was just changed, for any EventBus subscriber.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Profile;

public class UpdateProfileEvent {

    private Profile profile;

    public UpdateProfileEvent(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
