package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * This event is fired to close the chapter screen with an error message
 */

public class CloseChapterScreenEvent {
    private String errorMessage;

    /**
     * The message is stored as given; null or empty values are not rejected here.
     */
    public CloseChapterScreenEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
