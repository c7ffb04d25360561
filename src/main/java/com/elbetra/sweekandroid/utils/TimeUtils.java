/*
 * Turns an epoch-millisecond timestamp into a short relative label (minutes, hours, days or weeks
 * ago) taken from string resources, or into a month-and-year date once the timestamp is 32 days or
 * older. toDuration measures the age against the current clock and hands it down a chain of
 * methods, weeks to days to hours to minutes. Each method either handles its own range or passes
 * the age to the next finer one. The day step also checks calendar dates to choose between today
 * and yesterday. runTest prints sample labels beside the expected text.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.elbetra.sweekandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    private static final String MONTH_YEAR_FORMAT = "MMM yyyy";

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    /**
     * HOURS_MIN_LIMIT and WEEKS_MIN_LIMIT are both the lower bound of their range and the divisor
     * that counts hours or weeks.
     */
    private static final long HOURS_MIN_LIMIT = TimeUnit.MINUTES.toMillis(60);
    /**
     * 510 minutes is 8.5 hours, so the hour labels never go above 8: an age of 8.49 hours rounds
     * to 8.
     */
    private static final long DAYS_MIN_LIMIT = TimeUnit.MINUTES.toMillis(510);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final long WEEKS_MIN_LIMIT = TimeUnit.DAYS.toMillis(7);
    /**
     * Ages of 32 days or more stop getting relative labels and are shown as a month-year date
     * instead.
     */
    private static final long MONTH_MIN_LIMIT = TimeUnit.DAYS.toMillis(32);

    /**
     * Shared formatter whose locale is fixed when the class loads. format receives the raw long,
     * which DateFormat accepts as a Number of epoch milliseconds.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(MONTH_YEAR_FORMAT, Locale.getDefault());

    /**
     * A timestamp in the future gives a negative age, which falls through every range down to the
     * minute step and yields the just-now text.
     */
    public static String toDuration(final Context context, long timestamp) {

        long duration = getDuration(timestamp);

        if(duration < MONTH_MIN_LIMIT) {
            return getWeeksInterval(context, duration, timestamp);
        } else {
            return dateFormat.format(timestamp);
        }
    }

    /**
     * Ages from 7 up to 32 days are rounded to whole weeks. For example, 10 days is 1.43 weeks and
     * gives the single-week text, 11 days is 1.57 and gives 2, and 31 days is 4.43 and gives 4.
     */
    private static String getWeeksInterval(final Context context, long duration, long timestamp) {
        if(duration < WEEKS_MIN_LIMIT) {
            return getDaysInterval(context, duration, timestamp);
        } else {
            int count = Math.round((float)duration / WEEKS_MIN_LIMIT);
            return count == 1 ?
                    context.getString(R.string.week_ago) :
                    String.format(context.getString(R.string.weeks_ago), count);
        }
    }

    /**
     * Ages from 8.5 hours to under 7 days are rounded to whole days, so 6.9 days shows as 7 days
     * ago and 36 hours shows as 2.
     */
    private static String getDaysInterval(final Context context, long duration, long timestamp) {
        if(duration < DAYS_MIN_LIMIT) {
            return getHoursInterval(context, duration);
        } else {
            int count = Math.round((float)duration / DAY);

            // A count of 0 or 1 (ages under 1.5 days) is settled by calendar date instead, so 9
            // hours ago reads as today or yesterday depending on the time of day.
            if(count > 1) {
                return String.format(context.getString(R.string.days_ago), count);
            } else {

                if(DateUtils.isToday(timestamp)) {
                    return context.getString(R.string.today);
                }

                if(isYesterday(timestamp)) {
                    return context.getString(R.string.yesterday);
                } else {
                    // Reached when the count is 0 or 1 but the date is neither today nor
                    // yesterday. For example, at 01:00 an age of 35 hours lands two calendar days
                    // back and is shown with the days format and a count of 1.
                    return String.format(context.getString(R.string.days_ago), count);
                }
            }
        }
    }

    /**
     * True when the timestamp falls on the calendar day before today in the default time zone. It
     * compares year, month and day after moving a copy of now back one day; Calendar.add carries
     * the change across month and year boundaries.
     */
    private static boolean isYesterday(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        Calendar another = Calendar.getInstance();
        another.setTimeInMillis(timestamp);

        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return calendar.get(Calendar.YEAR) == another.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == another.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == another.get(Calendar.DAY_OF_MONTH);
    }

    private static String getHoursInterval(final Context context, long duration) {
        if(duration < HOURS_MIN_LIMIT) {
            return getMinutesInterval(context, duration);
        } else {

            // count starts as whole hours from integer division, which rounds down. It is replaced
            // by the normally rounded value unless floatDuration prints as count.50 to two
            // decimals. So 90 minutes (1.50) stays 1, 91 minutes (1.52) becomes 2, and any age
            // within about 18 seconds of a half hour also stays rounded down.
            float floatDuration = (float)duration / HOURS_MIN_LIMIT;
            int count = Math.round(duration / HOURS_MIN_LIMIT);

            // an exact half hour rounds down, anything else rounds normally
            if(!(String.format("%.2f", floatDuration).equals(String.format("%.2f", (double) count + 0.5))))
                count = Math.round(floatDuration);

            // The count here runs from 1 to 8; only 1 uses the singular text.
            return count > 1 ?
                    String.format(context.getString(R.string.hours_ago), count) :
                    context.getString(R.string.hour_ago);
        }
    }

    /**
     * Rounds to whole minutes: under 30 seconds gives 0 and the just-now text, 30 to 89 seconds
     * gives 1, and a negative age also gives just now.
     */
    private static  String getMinutesInterval(final Context context, long duration) {
        int count = Math.round((float)duration / MINUTE);
        if(count > 1) {
            return String.format(context.getString(R.string.minutes_ago), count);
        } else {
            return count == 1 ?
                    context.getString(R.string.minute_ago) :
                    context.getString(R.string.just_now);
        }
    }

    /**
     * Age in milliseconds against the current clock, so the same timestamp gets a different label
     * as time passes.
     */
    private static long getDuration(long timestamp) {
        return new Date().getTime() - timestamp;
    }

    /**
     * Prints each label to standard output next to its expected text, for checking by eye. The
     * today and yesterday cases depend on the hour it runs: before 08:31, 511 minutes ago falls on
     * yesterday's date.
     */
    public static void runTest(final Context context) {

        Date date = new Date();
        long currentTimeMillis = date.getTime();

        // 17 min ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(17)) + ". Correct: 17 min ago");

        // 59 min ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(59)) + ". Correct: 59 min ago");

        // 1 hour ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(60)) + ". Correct: 1 hour ago");

        // 1 hour ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(90)) + ". Correct: 1 hour ago");

        // 2 hours ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(91)) + ". Correct: 2 hours ago");

        // 2 hours ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(120)) + ". Correct: 2 hours ago");

        // 2 hours ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(150)) + ". Correct: 2 hours ago");

        // 3 hour ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(151)) + ". Correct: 3 hours ago");

        // 3 hours ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(210)) + ". Correct: 3 hours ago");

        // 4 hour ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(221)) + ". Correct: 4 hours ago");

        // 8 hour ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(500)) + ". Correct: 8 hours ago");


        // Today
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.MINUTES.toMillis(511)) + ". Correct: today");

        // Yesterday
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(1)) + ". Correct: yesterday");

        // 2 days ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(2)) + ". Correct: 2 days ago");

        // 3 days ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(3)) + ". Correct: 3 days ago");

        // 6 days ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(6)) + ". Correct: 6 days ago");

        // 1 week ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(7)) + ". Correct: 1 week ago");

        // 1 week ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(10)) + ". Correct: 1 week ago");

        // 2 week ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(11)) + ". Correct: 2 week ago");

        // 2 week ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(17)) + ". Correct: 2 week ago");

        // 3 weeks ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(18)) + ". Correct: 3 weeks ago");

        // 3 weeks ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(24)) + ". Correct: 3 weeks ago");

        // 4 weeks ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(25)) + ". Correct: 4 weeks ago");

        // 4 weeks ago
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(31)) + ". Correct: 4 weeks ago");

        // month year
        System.out.println(toDuration(context, currentTimeMillis - TimeUnit.DAYS.toMillis(32)) + ". Correct: month year");
    }
}
