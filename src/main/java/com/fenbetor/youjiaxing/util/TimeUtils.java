package com.fenbetor.youjiaxing.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch-millisecond times for display.
 */
public class TimeUtils {

    /**
     * The L makes the products long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a time was, as the topic and notice lists show it: "刚刚", "3分钟前", "5小时前",
     * "2天前"; from 30 days on, the date itself.
     */
    public static String getFromatDurationTime(long millis) {
        // A time in the future gives a negative duration and so "刚刚".
        long duration = System.currentTimeMillis() - millis;
        if (duration < MINUTE) {
            return "刚刚";
        } else if (duration < HOUR) {
            // Integer division rounds down: 119 seconds gives "1分钟前".
            return duration / MINUTE + "分钟前";
        } else if (duration < DAY) {
            return duration / HOUR + "小时前";
        } else if (duration < 30 * DAY) {
            return duration / DAY + "天前";
        }
        return millisToString(millis);
    }

    /** The date, e.g. "2015-01-05". */
    public static String millisToString(long millis) {
        // A new SimpleDateFormat per call; instances are not thread-safe. The default time zone
        // applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** Date and time of day, e.g. "2015-01-05 14:30", as a violation record shows them. */
    public static String millisToDateTimeString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
