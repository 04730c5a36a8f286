package com.mibetro.midrive.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Links met in web pages and pickers.
 */
public class UrlUtils {

    /**
     * True for a link another app must open (tel:, mailto:, app schemes), false for http(s),
     * file and JavaScript links the web view loads itself.
     */
    public static boolean isExternalUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        return !scheme.equals("http") && !scheme.equals("https") && !scheme.equals("file")
                && !scheme.equals("javascript") && !scheme.equals("about") && !scheme.equals("data");
    }

    /**
     * The file path behind a picked file's uri, or null when the provider does not tell it.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppLog.logError("UrlUtils", "no path for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
