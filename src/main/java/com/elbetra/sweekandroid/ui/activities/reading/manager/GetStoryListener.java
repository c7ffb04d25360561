/*
 * Two-way callback: success hands over the Story, and failure carries no details.
 */
package com.elbetra.sweekandroid.ui.activities.reading.manager;

import com.elbetra.sweekandroid.datamodels.Story;

/**
 * Result of ReadingManager.getStoryFromDb.
 */
public interface GetStoryListener {

    void onStoryRetrievedSuccess(Story story);

    void onError();
}
