/*
 * Maps a date-type code to a SimpleDateFormat: "0" gives year-month-day, "2" day-month-year and
 * "1" month-day-year, all with 24-hour time. Any other code, including null, falls back to
 * year-month-day.
 */
package com.mibetro.dashcam.ui.adapter;

import java.text.SimpleDateFormat;

class DateFormatFactory {

    public static SimpleDateFormat getFormatByType(String dateType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if ("0".equals(dateType)) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if ("2".equals(dateType)) {
            sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        } else if ("1".equals(dateType)) {
            sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        }
        return sdf;
    }

}
