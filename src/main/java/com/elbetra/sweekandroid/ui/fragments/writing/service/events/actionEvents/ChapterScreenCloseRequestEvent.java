package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

/**
 * Fired when the chapter screen is being closed: the service saves the last title and content and checks the chapter's details.
 */

public class ChapterScreenCloseRequestEvent {
    private String chapterTitle;
    private String chapterContent;

    /**
     * The title is trimmed and at most 150 characters long; the content is the editor's HTML, or
     * "" when there is none.
     */
    public ChapterScreenCloseRequestEvent(String chapterTitle, String chapterContent) {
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
