package com.mibetro.midrive.base.util;

import android.text.TextUtils;

/**
 * Dotted version numbers ("2.2.4", "1.0.12+"), compared part by part as numbers.
 */
public class VersionUtils {

    /**
     * True when candidate is a later version than current. Whatever follows the digits of a part
     * (a "+" build mark, a letter) is ignored; a missing part counts as 0.
     */
    public static boolean isNewerVersion(String current, String candidate) {
        if (TextUtils.isEmpty(candidate)) {
            return false;
        }
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        String[] a = current.trim().split("\\.");
        String[] b = candidate.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static long number(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, Math.min(end, 18)));
    }
}
