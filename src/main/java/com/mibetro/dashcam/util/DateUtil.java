/*
 * Static helpers that turn epoch-millisecond timestamps and Date objects into text and back, using
 * the default Locale and time zone. Every path ends in a java.text DateFormat, and each call
 * builds its own SimpleDateFormat, so callers never share a formatter. formatFriendlyTime combines
 * the midnight helpers with Android string resources and picks a label by how far the timestamp
 * lies before today's local midnight.
 */
package com.mibetro.dashcam.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 日期格式化与解析工具类
 */

public class DateUtil {

    /**
     * Equals Calendar.YEAR, so getCalendarField(ts, yearField) returns the calendar year of ts.
     */
    public static final int yearField = 1;

    public static final int millisPerSecond = 1000;
    public static final int millisPerMinute = 60 * millisPerSecond;
    public static final int millisPerHour = 60 * millisPerMinute;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, well inside int range.
     */
    public static final int millisPerDay = 24 * millisPerHour;

    public static final String fullDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    //* yyyy:年, MM:月, dd:日, HH:时, mm:分, ss:秒
    public static final String dateTimeMinuteFormat = "yyyy-MM-dd HH:mm";
    public static final String yearMonthFormat = "yyyy-MM";
    public static final String monthDayFormat = "MM-dd";
    public static final String hourMinuteFormat = "HH:mm";

    public static final String dateFormat = "yyyy-MM-dd";
    public static final String yearFormat = "yyyy";
    public static final String timeFormat = "HH:mm:ss";

    public static final String compactDateFormat = "yyyyMMdd";
    public static final String compactDateTimeFormat = "yyyyMMdd-HHmmss";
    public static final String compactDateTimeMinuteFormat = "yyyyMMdd-HHmm";

    /**
     * 解析日期字符串
     *
     * @param dateString   日期
     * @param formatString 格式
     * @return 解析失败时返回null
     */
    public static  Date parseDate(String dateString, String formatString) {
        return parseDate(dateString, new SimpleDateFormat(formatString, Locale.getDefault()));
    }

    /**
     * The ParseException is only printed to standard error. Callers get null and must check for it
     * before use.
     */
    public static  Date parseDate(String dateString, @NonNull DateFormat dateFormat) {
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static  Date parseDate(String dateString) {
        return parseDate(dateString, defaultDateTimeFormat());
    }

    public static  String formatDate2(long timeStamp, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
        Date date = new Date(timeStamp);
        return sdf.format(date);
    }

    public static  String formatDate2(Date date, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
        return sdf.format(date);
    }

    public static  String formatDate(Date date, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 格式化时间
     *
     * @param timeStamp ms
     * @return 格式化后的时间字符串
     */
    public static  String formatDateTime(long timeStamp) {
        return formatDate(timeStamp, defaultDateTimeFormat());
    }

    public static  String formatDate(long timeStamp, @NonNull DateFormat dateFormat) {
        Date date = new Date(timeStamp);
        return dateFormat.format(date);
    }

    /**
     * Builds a new instance on each call, because SimpleDateFormat holds mutable state and cannot
     * be shared across threads without locking.
     */
    private static  SimpleDateFormat defaultDateTimeFormat() {
        return new SimpleDateFormat(fullDateTimeFormat, Locale.getDefault());
    }

    public static  String formatDate(long timeStamp, String formatString) {

        Date date = new Date(timeStamp);
        return formatDate2(date, formatString);
    }

    public static  String formatDateTime(Date date) {
        return defaultDateTimeFormat().format(date);
    }

    /**
     * Start of the current day in the default zone. All four sub-day fields must be zeroed, or the
     * leftover minutes, seconds or milliseconds of now would shift the cutoff.
     */
    private static  long todayMidnightMillis() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis();
    }

    private static  long weekAgoMidnightMillis() {
        Calendar midnight = Calendar.getInstance();
        // Calendar.add rolls the month and year as needed, so seven days before the 3rd lands in
        // the previous month.
        midnight.add(Calendar.DAY_OF_MONTH, -7);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis();
    }

    public static  int getCalendarField(long timestamp, int field) {
        Calendar c= Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c.get(field);
    }

    /**
     * 初步格式化时间
     *
     * @param timestamp ms
     * @return 今天、昨天、一周内的星期或日期
     */
    public static String formatFriendlyTime(long timestamp, Context context) {
        long currentTime = System.currentTimeMillis();
        long currentDay = todayMidnightMillis();
        long weekAgoDay = weekAgoMidnightMillis();
        int currentYear =  getCalendarField(currentTime, yearField);
        int date =  getCalendarField(timestamp, yearField);

        // Checks run from newest to oldest, and the first match wins. For example, with today's
        // midnight M: M + 1 hour gives today; M − 2 hours gives yesterday, since it is ≥ M −
        // 86,400,000; M − 3 days is after the week-ago midnight and gets the week format.
        if (timestamp >= currentDay) {
            return context.getString(R.string.today);
        } else if (timestamp >= (currentDay - millisPerDay)) {
            return context.getString(R.string.yesterday);
        } else if (timestamp > weekAgoDay) {
            return formatDate(timestamp, context.getString(R.string.dc_date_week_format));
        }
        // Reached only for timestamps at or before the midnight seven days ago. A timestamp ten
        // days back that falls in the previous calendar year gets the yyyyMMdd resource instead of
        // the MMdd one.
        if (currentYear != date) {
            return formatDate2(timestamp, context.getString(R.string.dc_date_format_yyyyMMdd));
        }
        return formatDate2(timestamp, context.getString(R.string.dc_date_format_MMdd));
    }

}
