/*
 * Callback that carries the new night-mode state as one boolean.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs.listeners;

public interface NightModeSwitchListener {

    public void onNightModeChanged(boolean isActive);
}
