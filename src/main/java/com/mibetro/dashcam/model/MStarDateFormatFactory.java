/*
 * Picks a date-time pattern from a code string and returns a new SimpleDateFormat on each call.
 */
package com.mibetro.dashcam.model;

import java.text.SimpleDateFormat;

class MStarDateFormatFactory {
    public static SimpleDateFormat createSimpleDateFormat(String dateFormatType) {
        // The default pattern covers null and unknown codes, e.g. "3" yields yyyy-MM-dd HH:mm:ss;
        // the "0" branch rebuilds that same pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if ("0".equals(dateFormatType)) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if ("2".equals(dateFormatType)) {
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        } else if ("1".equals(dateFormatType)) {
            simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        }
        return simpleDateFormat;
    }
}
