/*
 * Callback pair that brackets loading a clicked story: start, then finish.
 */
package com.elbetra.sweekandroid.ui.fragments.explore.listeners;

import com.elbetra.sweekandroid.datamodels.Story;

public interface StoryClickedListener {
    void onStartLoading(Story story);

    void onFinishedLoading();
}
