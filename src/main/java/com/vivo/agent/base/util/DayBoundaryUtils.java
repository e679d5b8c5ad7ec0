package com.vivo.agent.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day boundaries and date texts for epoch-millisecond times, in the device's time zone.
 */
public class DayBoundaryUtils {

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** For example "2026-12-14 09:05:07". */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** For example "2026-12-14 09:05". */
    public static String formatDateMinute(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** The car key's last update, for example "12-14 09:05". */
    public static String formatCarKeyDate(long time) {
        return format("MM-dd HH:mm", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
