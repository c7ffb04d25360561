package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

import com.elbetra.sweekandroid.datamodels.Chapter;

/**
 * Carries the updated chapter so that its holder can refresh the chapter details.
 */
public class UpdateChapterDetailsEvent {

    private Chapter chapter;

    /**
     * Stores the chapter reference itself, so the receiver gets the same object.
     */
    public UpdateChapterDetailsEvent(Chapter chapter) {
        this.chapter = chapter;
    }

    public Chapter getChapter() {
        return chapter;
    }
}
