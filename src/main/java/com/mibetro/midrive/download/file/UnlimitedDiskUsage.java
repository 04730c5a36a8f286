package com.mibetro.midrive.download.file;

import java.io.File;
import java.io.IOException;

/**
 * Cache which doesn't limit cache size
 */
public class UnlimitedDiskUsage implements DiskUsage {

    /**
     * Does nothing, so it never removes a file and never throws.
     */
    @Override
    public void touch(File cacheDir, File cacheFile) throws IOException {}
}
