package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

/**
 * Fired when the chapter should be published, with the title and content in the editor.
 */

public class PublishChapterEvent {
    private String chapterTitle;
    private String chapterContent;

    /**
     * Posted only once the title and content pass ChapterFragment's checks; the title is trimmed
     * and at most 150 characters.
     */
    public PublishChapterEvent(String chapterTitle, String chapterContent) {
        this.chapterTitle = chapterTitle;
        this.chapterContent = chapterContent;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterContent() {
        return chapterContent;
    }
}
