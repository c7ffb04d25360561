package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * Fired when the chapter was updated, or could not be (with the error message).
 */

public class ChapterUpdateResultEvent {
    private boolean success;
    private String message;

    /**
     * With this constructor the message stays null, whatever success is, so readers of
     * getMessage() must allow null.
     */
    public ChapterUpdateResultEvent(boolean success) {
        this.success = success;
    }

    public ChapterUpdateResultEvent(boolean success, String message) {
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
