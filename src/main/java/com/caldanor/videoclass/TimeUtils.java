/*
 * Formats a millisecond duration for display in video lists.
 */
package com.caldanor.videoclass;

import java.util.Locale;

public class TimeUtils {

    /** A duration as "m:ss", or "h:mm:ss" from an hour on. */
    public static String toFormattedTime(int millis) {
        // Remainders under a second are dropped. For example, 3723500 ms gives 3723 s: 1 hour,
        // (3723 / 60) % 60 = 2 minutes and 3 seconds, shown as "1:02:03". 65000 ms gives "1:05".
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
