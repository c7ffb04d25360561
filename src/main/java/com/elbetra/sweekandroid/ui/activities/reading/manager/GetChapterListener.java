/*
 * Two-way callback: success hands over the Chapter, and failure carries no details.
 */
package com.elbetra.sweekandroid.ui.activities.reading.manager;

import com.elbetra.sweekandroid.datamodels.Chapter;

/**
 * Result of ReadingManager.getChapterFromDb.
 */
public interface GetChapterListener {

    void onChapterRetrievedSuccess(Chapter chapter);

    void onError();
}
