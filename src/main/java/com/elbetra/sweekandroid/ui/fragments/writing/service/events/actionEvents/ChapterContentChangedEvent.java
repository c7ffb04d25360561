/*
 * Carries one chapter content string, set at construction and read back through getContent.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

public class ChapterContentChangedEvent {
    private String content;

    public ChapterContentChangedEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
