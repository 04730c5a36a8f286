/*
 * Holds the download directory, the file-name generator and the disk usage limiter, which the
 * manager and its tasks share; fileFor joins the directory with the name generated for a URL.
 */
package app.download;

import com.mibetro.midrive.download.file.DiskUsage;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;

public class DownloadPaths {
    public final File directory;
    public final FileNameGenerator nameGenerator;
    public final DiskUsage limiter;

    public DownloadPaths(File directory, FileNameGenerator nameGenerator, DiskUsage limiter) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
        this.limiter = limiter;
    }

    public File fileFor(String url) {
        return new File(directory, nameGenerator.generate(url));
    }
}
