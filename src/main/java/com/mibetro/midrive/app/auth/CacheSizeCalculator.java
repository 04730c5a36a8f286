package com.mibetro.midrive.app.auth;

import android.content.Context;

import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;

/**
 * The size of what clearing the cache removes (the app's cache folders), for the settings row.
 */
public class CacheSizeCalculator {

    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        File cacheRoot = new File(FileUtil.getCacheRootDir());
        if (!cacheRoot.equals(context.getCacheDir())) {
            size += sizeOf(cacheRoot);
        }
        return FileUtil.formatFileSize(size, "B", 1);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
