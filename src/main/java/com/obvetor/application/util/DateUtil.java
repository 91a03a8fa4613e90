/*
 * Turns times into text: a wall-clock time from epoch milliseconds, and a duration from a count of
 * seconds.
 */
package com.obvetor.application.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Local time of day, e.g. "14:05:09".
     */
    public static String getHoursMinutesSecondsFromTimestamp(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A duration, e.g. 3725 gives "01:02:05".
     */
    public static String getTimeFromSeconds(long seconds) {
        // Locale.US keeps ASCII digits, and hours do not wrap, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
