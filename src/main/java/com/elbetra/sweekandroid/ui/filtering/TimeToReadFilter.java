package com.elbetra.sweekandroid.ui.filtering;

import com.elbetra.sweekandroid.R;

/**
 * Values of the "time to read" filter; the bounds are the story's reading time in minutes
 * (statistic.reading_time). A null bound means the range is open on that side.
 */
public enum TimeToReadFilter {

    /**
     * Adjacent ranges share a bound. For example, 15 is the max of LESS_THAN_15 and the min of
     * BETWEEN_15_30, so whether a 15-minute story matches one or both depends on how the bounds
     * are compared.
     */
    ANY(R.string.filter_time_to_read_any, null, null),
    LESS_THAN_15(R.string.filter_time_to_read_less_than_15, null, 15),
    BETWEEN_15_30(R.string.filter_time_to_read_15_30, 15, 30),
    BETWEEN_30_60(R.string.filter_time_to_read_30_60, 30, 60),
    MORE_THAN_60(R.string.filter_time_to_read_more_than_60, 60, null);

    private int textResId;
    /**
     * Both bounds are boxed so either side can be null (open). Unbox only after a null check.
     */
    private Integer minMinutes;
    private Integer maxMinutes;

    TimeToReadFilter(int textResId, Integer minMinutes, Integer maxMinutes) {
        this.textResId = textResId;
        this.minMinutes = minMinutes;
        this.maxMinutes = maxMinutes;
    }

    public int getTextResId() {
        return textResId;
    }

    public Integer getMinMinutes() {
        return minMinutes;
    }

    public Integer getMaxMinutes() {
        return maxMinutes;
    }
}
