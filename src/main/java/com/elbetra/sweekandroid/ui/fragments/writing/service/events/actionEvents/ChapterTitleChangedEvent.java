/*
 * Carries one chapter title string, set at construction and read back through getTitle.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

public class ChapterTitleChangedEvent {

    private String title;

    public ChapterTitleChangedEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
