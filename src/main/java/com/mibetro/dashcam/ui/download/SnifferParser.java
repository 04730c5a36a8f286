package com.mibetro.dashcam.ui.download;

import android.text.TextUtils;

/**
 * Reads the status notices a camera sends on its own (see RecordService): "key=value" lines in the
 * style of the v1 replies. A key that is absent gives null.
 */
public class SnifferParser {

    public static String parseMode(String data) {
        return valueOf(data, "Camera.Preview.MJPEG.status.mode");
    }

    public static String parseStatus(String data) {
        return valueOf(data, "Camera.Preview.MJPEG.status.record");
    }

    public static String parseDeviceIp(String data) {
        return valueOf(data, "Camera.Preview.Source.ip");
    }

    public static String parseShortRecordName(String data) {
        return valueOf(data, "Camera.Preview.ShortRecord.file");
    }

    public static String parseSnapshotPath(String data) {
        return valueOf(data, "Camera.Preview.Capture.file");
    }

    private static String valueOf(String data, String key) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        for (String line : data.split("\\r?\\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }
}
