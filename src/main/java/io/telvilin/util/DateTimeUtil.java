/*
 * Returns the current Unix time in whole seconds as a string, and the span between two
 * LocalDateTime values in a chosen unit.
 */
package io.telvilin.util;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateTimeUtil {
    public static String getTimeStamp() {
        // Integer division drops milliseconds: 1500 ms yields "1".
        return String.valueOf(new Date().getTime() / 1000);
    }

    public static long getTimeBetween(LocalDateTime localDateTime1, LocalDateTime localDateTime2, ChronoUnit chronoUnit) {
        return localDateTime1.until(localDateTime2, chronoUnit);
    }
}
