package com.mibetro.midrive.base.util;

import android.media.MediaScannerConnection;

import com.mibetro.midrive.base.BaseApplication;

/**
 * Tells the media library about a new file, so the system gallery shows it.
 */
public class MediaScanUtil {

    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(BaseApplication.getAppContext(), new String[]{path}, null, null);
    }
}
