/*
 * Turns raw trip values in metres and seconds into display strings, formatted with the device's
 * default locale, so the decimal separator may be a comma.
 */
package com.mibetro.electricscooter.util;

import java.util.Locale;

public class FormatUtils {

    public static String formatKilometers(int metres) {
        double km = metres / 1000d;
        // 已经走了几公里
        double travelKm = (int) km;
        // 剩余的百米数
        double travelM = (int) Math.round((km - (int) km) * 10);
        travelKm += travelM / 10;
        return String.format(Locale.getDefault(), "%.1f", travelKm);
    }

    public static String formatDuration(int second) {
        int h = 0;
        int d = 0;
        int s = 0;
        // For 3725 s, 3725 % 3600 = 125, so h = 1, d = 2 and s = 5, giving "01:02:05"; %02d only
        // sets a minimum width, so 100 hours or more prints three hour digits.
        int temp = second % 3600;
        if (second >= 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            d = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }
        return String.format(Locale.getDefault(), "%02d", h) + ":" + String.format(Locale.getDefault(), "%02d", d) + ":" + String.format(Locale.getDefault(), "%02d", s);
    }

    public static String formatAverageSpeed(int metres, int second) {
        double km = metres / 1000d;
        double hour = second / 3600d;
        // Zero or negative seconds give 0 instead of dividing by zero.
        double v = hour > 0 ? km / hour : 0;
        return String.format(Locale.getDefault(), "%.1f", v);
    }
}
