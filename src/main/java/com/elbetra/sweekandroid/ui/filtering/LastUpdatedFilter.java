package com.elbetra.sweekandroid.ui.filtering;

import com.elbetra.sweekandroid.R;

import java.util.Calendar;

/**
 * Values of the "last updated" filter, matched against the story's last_changed time (seconds).
 */
public enum LastUpdatedFilter {

    ANYTIME(R.string.filter_last_updated_anytime),
    TODAY(R.string.today),
    THIS_WEEK(R.string.filter_last_updated_this_week),
    THIS_MONTH(R.string.filter_last_updated_this_month),
    MORE_THAN_ONE_MONTH(R.string.filter_last_updated_more_than_one_month);

    private int textResId;

    LastUpdatedFilter(int textResId) {
        this.textResId = textResId;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * @return the start of the period in seconds: today, the last 7 days or the last month;
     * null for ANYTIME and MORE_THAN_ONE_MONTH.
     */
    public Long getChangedSinceSeconds() {
        // Device time zone and current time, so the result changes from call to call.
        Calendar calendar = Calendar.getInstance();
        switch (this) {
            case TODAY:
                // Local midnight at the start of today.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis() / 1000;
            case THIS_WEEK:
                // Seven days back from now, not the start of a calendar week.
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                return calendar.getTimeInMillis() / 1000;
            case THIS_MONTH:
                // Calendar clamps the day when the previous month is shorter.
                calendar.add(Calendar.MONTH, -1);
                return calendar.getTimeInMillis() / 1000;
            default:
                return null;
        }
    }

    /**
     * @return the end of the period in seconds: one month ago for MORE_THAN_ONE_MONTH, null otherwise.
     */
    public Long getChangedBeforeSeconds() {
        if (this == MORE_THAN_ONE_MONTH) {
            Calendar calendar = Calendar.getInstance();
            // The same boundary as the start of THIS_MONTH, so the two filters split at one month
            // ago.
            calendar.add(Calendar.MONTH, -1);
            return calendar.getTimeInMillis() / 1000;
        }
        return null;
    }
}
