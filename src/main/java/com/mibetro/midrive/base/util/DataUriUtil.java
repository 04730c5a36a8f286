package com.mibetro.midrive.base.util;

import android.util.Base64;

/**
 * Bytes as a data: URI, for handing files to web pages.
 */
public class DataUriUtil {

    public static String toDataUri(byte[] data, String mimeType) {
        return "data:" + mimeType + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
