/*
 * Each check first normalizes both dates to local midnight with startOfDay, then compares or
 * subtracts the millisecond values.
 */
package com.altatro.tiku.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Compares dates by calendar day in the default time zone; the time of day is ignored.
 */
public class DateUtils {

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Whole days between the two dates, in either order.
     */
    public static int daysBetween(Date a, Date b) {
        // Rounding rather than truncating absorbs 23- or 25-hour days at daylight-saving changes:
        // 23 h / 24 h = 0.958, which rounds to 1.
        return (int) Math.abs(Math.round((startOfDay(a) - startOfDay(b)) / 86400000.0));
    }

    /**
     * True when a falls on an earlier day than b.
     */
    public static boolean isBefore(Date a, Date b) {
        return startOfDay(a) < startOfDay(b);
    }

    public static boolean isSameDay(Date a, Date b) {
        return startOfDay(a) == startOfDay(b);
    }
}
