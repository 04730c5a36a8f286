/*
 * Callbacks for a download's outcome and progress, which DownloadTask and DownloadManager post
 * through their executor.
 */
package app.download;

import java.io.File;

public interface DownloadListener {
    void onCancel();

    void onSuccess(File file);

    void onExists();

    void onNoSpace();

    void onVerifying();

    void onError();

    void onProgress(long total, long cur);
}
