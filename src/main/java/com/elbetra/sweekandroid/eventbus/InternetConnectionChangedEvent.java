/*
 * Carries one boolean connectivity flag, fixed at construction and read through isInternetOn.
 */
package com.elbetra.sweekandroid.eventbus;

public class InternetConnectionChangedEvent {
    private boolean internetOn;

    public InternetConnectionChangedEvent(boolean internetOn) {
        this.internetOn = internetOn;
    }

    public boolean isInternetOn() {
        return internetOn;
    }
}
