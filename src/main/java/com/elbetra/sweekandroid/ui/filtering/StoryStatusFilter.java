package com.elbetra.sweekandroid.ui.filtering;

import com.elbetra.sweekandroid.R;

/**
 * Values of the story status filter; isFinished is the value sent as "is_finished=" (null: no condition).
 */
public enum StoryStatusFilter {

    ALL(R.string.filter_status_all, null),
    ONGOING(R.string.ongoing, 0),
    COMPLETED(R.string.completed, 1);

    private int textResId;
    /**
     * This is boxed so that ALL can carry null. Callers must check for null before unboxing, or
     * ALL throws.
     */
    private Integer isFinished;

    StoryStatusFilter(int textResId, Integer isFinished) {
        this.textResId = textResId;
        this.isFinished = isFinished;
    }

    public int getTextResId() {
        return textResId;
    }

    public Integer getIsFinished() {
        return isFinished;
    }
}
