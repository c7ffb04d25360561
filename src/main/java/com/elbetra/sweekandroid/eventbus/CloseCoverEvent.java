/*
 * Carries one boolean, fixed at construction and read through canNavigateBack; there is no setter.
 */
package com.elbetra.sweekandroid.eventbus;

public class CloseCoverEvent {
    private boolean canNavigateBack;

    public CloseCoverEvent(boolean canNavigateBack) {
        this.canNavigateBack = canNavigateBack;
    }

    public boolean canNavigateBack() {
        return canNavigateBack;
    }
}
