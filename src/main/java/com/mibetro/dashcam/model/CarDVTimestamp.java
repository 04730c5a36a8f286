package com.mibetro.dashcam.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Camera.Preview.MJPEG.TimeStamp.* of a v1 camera, each field as the camera wrote it.
 */
public class CarDVTimestamp {

    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String second;
    /** The camera's date format ("0" y-m-d, "1" m-d-y, "2" d-m-y) used by formatDateString. */
    private String type;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The camera clock in the camera's date format, or "" when it is not a date.
     */
    public String formatDateString(Context context) {
        Long date = getDate();
        return date == null ? "" : MStarDateFormatFactory.createSimpleDateFormat(type).format(new Date(date));
    }

    /**
     * The camera clock as epoch milliseconds in this phone's time zone, or null when a field is
     * not a number.
     */
    public Long getDate() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()),
                    Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), Integer.parseInt(second.trim()));
            return calendar.getTimeInMillis();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
