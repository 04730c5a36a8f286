/*
 * Declares touch, which takes a cache directory and file and may throw IOException.
 */
package com.mibetro.midrive.download.file;

import java.io.File;
import java.io.IOException;

/**
 * Limit cache size.
 */
public interface DiskUsage {

    void touch(File cacheDir, File cacheFile) throws IOException;

}
