package app.download;

import app.download.cache.CacheLimiter;
import app.download.cache.NameGenerator;

import java.io.File;

class DownloadPaths {
    public final File directory;
    public final NameGenerator nameGenerator;
    public final CacheLimiter limiter;

    DownloadPaths(File directory, NameGenerator nameGenerator, CacheLimiter limiter) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
        this.limiter = limiter;
    }

    /**
     * Same generator and directory as DownloadManager.fileFor, so both always resolve one url to
     * one file.
     */
    File fileFor(String url) {
        return new File(directory, nameGenerator.generate(url));
    }
}
