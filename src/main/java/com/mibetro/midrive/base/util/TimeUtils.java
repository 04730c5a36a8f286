/*
 * Formats dates and durations: a localized weekday name, an hours:minutes:seconds string, an
 * hours-and-minutes pair, a timestamp a number of days from now, and an hour count from a
 * difference.
 */
package com.mibetro.midrive.base.util;

import android.content.Context;
import android.util.Pair;

import com.mibetro.midrive.base.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Time 相关工具类
 */
public class TimeUtils {

    public static String getWeekdayName(Date date, Context context){
        String[] weekDays = {context.getResources().getString(R.string.sunday), context.getResources().getString(R.string.monday),
                context.getResources().getString(R.string.tuesday), context.getResources().getString(R.string.wednesday),
                context.getResources().getString(R.string.thursday), context.getResources().getString(R.string.friday),
                context.getResources().getString(R.string.saturday)};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array in the same order.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0){
            day = 0;
        }
        return weekDays[day];
    }

    private static long ONE_MINUTE_MILLS = 60 * 1000;
    private static long ONE_DAY_MILLS = ONE_MINUTE_MILLS * 60 * 24;

    public static String formatDuration(long startMills, long endMills) {
        // Days are folded into hours, so the hours field may exceed 23. For example, 93,784,000 ms
        // (1 d 2 h 3 m 4 s) gives "26:03:04", and leftover milliseconds are dropped.
        long mills = endMills - startMills;
        if (mills < 0) {
            return "00:00:00";
        }

        long days = mills / ONE_DAY_MILLS;

        mills= mills - days * ONE_DAY_MILLS;

        long hours = mills / (ONE_MINUTE_MILLS * 60);

        mills = mills - hours * ONE_MINUTE_MILLS * 60;

        long minutes = mills / ONE_MINUTE_MILLS;
        mills = mills - minutes * ONE_MINUTE_MILLS;
        long seconds = mills / 1000;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", days * 24 + hours, minutes, seconds);
    }

    public static Pair<Long, Long> splitToHoursMinutes(long mills) {
        // Negative input returns null. Seconds are dropped, so 5,430,000 ms gives (1, 30).
        if (mills < 0) {
            return null;
        }
        long days = mills / ONE_DAY_MILLS;

        mills = mills - days * ONE_DAY_MILLS;

        long hours = mills / (ONE_MINUTE_MILLS * 60);

        mills = mills - hours * ONE_MINUTE_MILLS * 60;

        long minutes = mills / ONE_MINUTE_MILLS;

        return Pair.create(days * 24 + hours, minutes);
    }

    public static Long daysFromNowMillis(int days){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        // Calendar arithmetic moves by calendar days from the current time, and negative days go
        // back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime().getTime();
    }

    public static float hoursBetween(long strat, long end){
        // Divides the difference by 3600, so the result is in hours when both arguments are in
        // seconds; two values 5400 apart give 1.5.
        float hours = (end - strat) / 3600.0f;
        return hours;
    }


}
