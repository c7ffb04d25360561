/*
 * Callback with no arguments, fired when a field is selected.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners;

public interface OnFieldSelectedListener {
    void onFieldSelected();
}
