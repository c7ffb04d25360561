package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * Fired when the chapter was unpublished, or could not be (with the error message).
 */

public class ChapterUnpublishResultEvent {
    private boolean success;
    private String message;

    /**
     * With this constructor the message stays null, even for a failure, so readers of getMessage()
     * must allow null.
     */
    public ChapterUnpublishResultEvent(boolean success) {
        this.success = success;
    }

    public ChapterUnpublishResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
