package com.mibetro.midrive.download.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Marks the touched file as the newest, then deletes the oldest files of the folder while the
 * limit is exceeded. The touched file itself is kept.
 */
abstract class LruDiskUsage implements DiskUsage {

    protected abstract boolean accept(long totalSize, int totalCount);

    @Override
    public synchronized void touch(File cacheDir, File cacheFile) throws IOException {
        if (cacheFile.exists() && !cacheFile.setLastModified(System.currentTimeMillis())) {
            throw new IOException("Error setting last modified date of " + cacheFile);
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }
        int totalCount = files.length;
        for (File file : files) {
            if (accept(totalSize, totalCount)) {
                break;
            }
            if (!file.equals(cacheFile)) {
                long size = file.length();
                if (file.delete()) {
                    totalSize -= size;
                    totalCount--;
                }
            }
        }
    }
}
