/*
 * Wraps one Profile given at construction and returned unchanged by getProfile; there is no
 * setter.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.Profile;

public class RefreshProfileDetailsEvent {

    private Profile profile;

    public RefreshProfileDetailsEvent(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
