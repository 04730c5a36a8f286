package com.mibetro.midrive.download.file;

/**
 * Keeps the folder under a total size in bytes.
 */
public class TotalSizeLruDiskUsage extends LruDiskUsage {
    private final long maxSize;

    public TotalSizeLruDiskUsage(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(long totalSize, int totalCount) {
        return totalSize <= maxSize;
    }
}
