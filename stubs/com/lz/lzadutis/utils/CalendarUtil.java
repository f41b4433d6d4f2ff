/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. Whole calendar days between two times, in the device's time zone.
 */
package com.lz.lzadutis.utils;

import java.util.TimeZone;

public class CalendarUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static long getDayDiffer(long startTime, long endTime) {
        return dayNumber(endTime) - dayNumber(startTime);
    }

    private static long dayNumber(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / DAY_MS;
    }
}
