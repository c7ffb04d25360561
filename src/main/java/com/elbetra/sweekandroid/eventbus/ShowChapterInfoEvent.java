/*
 * Identifies a chapter by an int id and a long device value, both primitive so never null, and
 * both fixed at construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class ShowChapterInfoEvent {
    private int chapterId;
    private long chapterDevice;

    public ShowChapterInfoEvent(int chapterId, long chapterDevice) {
        this.chapterId = chapterId;
        this.chapterDevice = chapterDevice;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getChapterDevice() {
        return chapterDevice;
    }
}
