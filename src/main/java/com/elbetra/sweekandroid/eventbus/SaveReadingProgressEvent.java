/*
 * Identifies a chapter by an int id and a long device value, plus a boolean read through
 * isFinishActivity; all three are fixed at construction.
 */
package com.elbetra.sweekandroid.eventbus;

public class SaveReadingProgressEvent {
    private int chapterId;
    private long chapterDevice;
    /**
     * All three fields are primitives, so none of them can be null.
     */
    private boolean finishActivity;

    public SaveReadingProgressEvent(int chapterId, long chapterDevice, boolean finishActivity) {
        this.chapterId = chapterId;
        this.chapterDevice = chapterDevice;
        this.finishActivity = finishActivity;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getChapterDevice() {
        return chapterDevice;
    }

    public boolean isFinishActivity() {
        return finishActivity;
    }
}
