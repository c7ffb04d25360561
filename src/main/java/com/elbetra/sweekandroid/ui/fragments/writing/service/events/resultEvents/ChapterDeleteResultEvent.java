package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * Fired when the chapter was deleted, or could not be (with the error message).
 */

public class ChapterDeleteResultEvent {
    private boolean success;
    private String message;

    /**
     * The message stays null with this constructor, and ChapterFragment shows no toast for a null
     * message.
     */
    public ChapterDeleteResultEvent(boolean success) {
        this.success = success;
    }

    public ChapterDeleteResultEvent(boolean success, String message) {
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
