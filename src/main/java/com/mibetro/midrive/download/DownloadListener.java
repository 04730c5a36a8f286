package com.mibetro.midrive.download;

import java.io.File;

/**
 * Interface for events of download progress
 */

public interface DownloadListener {

    /**
     * callback for download progress
     * @param totalSize total size of the source
     * @param downloadedSize total data downloaded so far
     */
    void onProgress(long totalSize, long downloadedSize);

    /**
     * callback for download completion
     * @param cachedFile the downloaded file
     */
    void onComplete(File cachedFile);

    /**
     * callback for processing md5sum
     */
    void onMD5();

    /**
     * callback for a file that is already downloaded
     */
    void alreadyDownload();

    /**
     * callback for on download cancel
     */
    void onCancelled();

    /**
     * callback for on download error
     */
    void onError();

    /**
     * callback for on storage unavailable
     */
    void onStorageUnavailable();
}
