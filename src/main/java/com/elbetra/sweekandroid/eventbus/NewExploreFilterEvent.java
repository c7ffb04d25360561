/*
 * Carries two independent boolean flags, both fixed at construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class NewExploreFilterEvent {
    private boolean hasValues;
    private boolean isExplore;

    public NewExploreFilterEvent(boolean hasValues, boolean isExplore) {
        this.hasValues = hasValues;
        this.isExplore = isExplore;
    }

    /**
     * The flags are read through hasValues and isExplore; neither one has a setter.
     */
    public boolean hasValues() {
        return hasValues;
    }

    public boolean isExplore() {
        return isExplore;
    }
}
