/*
 * Turns timestamps and durations into short Chinese display strings. It can give a relative
 * "ago/later" text, a chat-list label (clock time, yesterday, weekday or date), a full date-time
 * string, or a day/hour/minute/second breakdown. getCurrentDateMills supplies the local midnight
 * that getShowTime expects as currentDate.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {

    private static final int[] TIME_UNIT_COUNT = new int[]{1, 60, 60, 24, 30, 12};
    private static final String[] TIME_UNIT = new String[]{
            "秒", "分", "小時", "天", "月", "年"
    };

    public static String calculateDifference(long timeStamp) {
        // The comparison is in seconds, so callers pass epoch seconds rather than milliseconds.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        long difference = Math.abs(now - timeStamp);
        boolean isAfter = now < timeStamp;

        StringBuilder builder = new StringBuilder();
        // Builds the text from the smallest unit upward, prepending each remainder, and stops when
        // nothing remains or after months, so at most five units appear. Example: 3725 seconds
        // gives 5秒, then 2分, then 1小時, for "1小時2分5秒". Zero units in between are kept, so 3600
        // gives "1小時0分0秒", and a zero difference gives only the suffix.
        for (int i = 0; difference != 0 && i != TIME_UNIT_COUNT.length - 1; ++i, difference /= TIME_UNIT_COUNT[i]) {
            builder.insert(0, TIME_UNIT[i]);
            builder.insert(0, difference % TIME_UNIT_COUNT[i + 1]);
        }
        builder.append(isAfter ? "後" : "前");
        return builder.toString();
    }

    private static final String[] DAY_OF_WEEK = new String[]{
            "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };
    private static final int ONE_DAY_MILLS = 86400000;

    public static long getCurrentDateMills(){
        Calendar currentC = Calendar.getInstance();
        int currentYear = currentC.get(Calendar.YEAR);
        int currentMonth = currentC.get(Calendar.MONTH);
        int currentDay = currentC.get(Calendar.DAY_OF_MONTH);
        // Rebuilding the date from year, month and day drops the time of day, which leaves local
        // midnight of today in milliseconds.
        GregorianCalendar currentDay_little = new GregorianCalendar(currentYear,currentMonth,currentDay);
        return currentDay_little.getTime().getTime();
    }

    /**
     * currentDate should be today's local midnight in milliseconds, and each later branch widens
     * the window backward from it. Returns null if reading the hour throws.
     */
    public static String getShowTime(long currentDate, long time, Context context) {
        boolean istoday = false;
        String format = null;
        try {
            if (time >= currentDate) {
                istoday = true;
            } else {
                istoday = false;
            }

            if (istoday == true) {
                boolean is24HF = DateFormat.is24HourFormat(context);
                format = Utils.longToString(time, "HH:mm");
                if (is24HF == false) {
                    String[] split = format.split(":");
                    String hour = split[0];  // 获取小时
                    int intHour = Integer.parseInt(hour);

                    // In 12-hour mode 14:05 becomes "下午 02:05". Hour 12 stays 12 with "下午", hour 0
                    // becomes 12 with "上午", and other hours below 12 keep their text with "上午".
                    if (intHour >= 12) {
                        int hour_24 = intHour > 12 ? intHour - 12 : intHour;
                        String hour_string = String.format("%02d:", hour_24) + split[1];
                        format = "下午 " + hour_string;

                    } else {
                        format = "上午 " + (intHour == 0 ? "12:" + split[1] : format);
                    }
                }

            } else if (time >= currentDate - ONE_DAY_MILLS) {
                format = "昨天";

            } else if (time >= currentDate - ONE_DAY_MILLS * 7) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(time);
                int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
                // Calendar numbers weekdays from 1 starting with Sunday, so subtracting 1 lines up
                // with index 0 of DAY_OF_WEEK.
                format = DAY_OF_WEEK[dayofweek - 1];

            } else {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(time);
                int year = calendar.get(Calendar.YEAR) - 2000;
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Older times show the year minus 2000, a 1-based month and the day, all unpadded,
                // so March 5 of year 2000+n gives "n/3/5".
                format = year + "/" + (month + 1) + "/" + day;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return format;
    }


    public static String getFormatTime(long timeStampe){
        String time = null;
        // The input is in milliseconds, and a negative value returns null.
        if (timeStampe < 0) {
            return time;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sdf.format(new Date(timeStampe));
        return time;
    }

    /**
     * durations is in seconds. A unit is appended only when it is non-zero, and the method returns
     * as soon as nothing remains. Example: 90061 gives "1天1小时1分钟1秒", 86460 gives "1天1分钟", and 0 or
     * a negative value gives "".
     */
    public static String getDateHourMin(long durations){
        if(durations < 0){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        long day = durations / (24 * 3600);
        if(day != 0){
            stringBuilder.append(day+"天");
        }
        durations = durations % (24 * 3600);
        if(durations == 0){
            return stringBuilder.toString();
        }

        long hour = durations / 3600;
        if(hour != 0){
            stringBuilder.append(hour+"小时");
        }
        durations = durations % 3600;
        if(durations == 0){
            return stringBuilder.toString();
        }
        long minute = durations / 60;
        if(minute != 0){
            stringBuilder.append(minute+"分钟");
        }
        durations = durations % 60;
        if(durations == 0){
            return stringBuilder.toString();
        }
        stringBuilder.append(durations+"秒");
        return stringBuilder.toString();
    }


    /**
     * Same formatting as getFormatTime but without the negative check. The timestamp is in
     * milliseconds, and the default time zone applies.
     */
    public static String getDate(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp );
        return formatter.format(date);
    }
}
