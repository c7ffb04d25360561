/*
 * Carries a single boolean night-mode flag, set at construction and read through isNightModeOn.
 */
package com.elbetra.sweekandroid.eventbus;

public class NightModeChanged {
    private boolean isNightModeOn;

    public NightModeChanged(boolean isNightModeOn) {
        this.isNightModeOn = isNightModeOn;
    }

    public boolean isNightModeOn() {
        return isNightModeOn;
    }
}
