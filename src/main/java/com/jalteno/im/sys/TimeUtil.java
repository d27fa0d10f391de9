package com.jalteno.im.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for chat rows and order pages.
 */
public class TimeUtil {

    /**
     * Now in seconds since the epoch, the unit the server uses for start times.
     */
    public static long getNow() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
     */
    public static long getSecondsByMilliseconds(long milliseconds) {
        return (milliseconds + 500) / 1000;
    }

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", this year "M月d日 HH:mm", earlier "yyyy年M月d日 HH:mm".
     * With abbreviate the clock time is left off every form but today's.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(milliseconds);
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long dayStart = todayStart.getTimeInMillis();
        Date date = time.getTime();
        String clock = format("HH:mm", date);
        if (milliseconds >= dayStart) {
            return clock;
        }
        String day;
        if (milliseconds >= dayStart - 24L * 3600 * 1000) {
            day = "昨天";
        } else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            day = format("M月d日", date);
        } else {
            day = format("yyyy年M月d日", date);
        }
        return abbreviate ? day : day + " " + clock;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
