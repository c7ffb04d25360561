/*
 * Callback that passes a chosen value, wrapped in a SelectedFieldValue, to its listener.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners;

import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

public interface OnSelectionListener {
    void onValueSelected(SelectedFieldValue fieldValue);
}
