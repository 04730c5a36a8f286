/*
 * Downloads one URL on a worker thread, resuming from the bytes already in the FileCache and
 * streaming the HTTP source into it through an 8192-byte buffer. It then checks the length and an
 * optional MD5 before marking the cache complete. Stopping is a volatile flag or a thread
 * interrupt, checked before starting, before each write and before completion. Cancel, error and
 * success each first send ACTION_DOWNLOAD_END synchronously, so the manager drops its map entry,
 * and then post the listener callback through the executor. cancel() also clears the listener, so
 * callbacks posted earlier find null and skip it.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.text.TextUtils;

import app.download.http.HttpClientProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.download.InterruptedDownloadException;
import com.mibetro.midrive.download.Source;
import com.mibetro.midrive.download.file.FileCache;

import java.util.concurrent.Executor;

public class DownloadTask implements Runnable {

    private static final String TAG = DownloadTask.class.getSimpleName();
    private String url;
    private String md5;
    private DownloadPaths paths;
    private DownloadListener listener;
    /**
     * Set by handleError; the finally block in run reads it to skip the last progress report.
     */
    private boolean failed;
    /**
     * Volatile, so a cancel from another thread is seen by the worker's loop.
     */
    private volatile boolean cancelled;
    private Context context;
    private final Executor executor;
    /**
     * Held around each write and around verification, so a stop check and the step that follows it
     * run together.
     */
    private final Object lock = new Object();

    public DownloadTask(Context context, Executor executor, String url, String md5, DownloadPaths paths, DownloadListener listener) {
        this.url = url;
        this.md5 = md5;
        this.paths = paths;
        this.listener = listener;
        this.context = context.getApplicationContext();
        failed = false;
        this.executor = executor;
    }

    private boolean isStopped() {
        // A thread interrupt stops the download just as cancel() does.
        return Thread.currentThread().isInterrupted() || cancelled;
    }

    private void notifyCancelled() {
        // The synchronous send runs the manager's receiver before returning, so the URL leaves the
        // map before onCancel is posted.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(DownloadUtils.ACTION_DOWNLOAD_END).putExtra("url", url));
        if (listener != null) {
            executor.execute(new Runnable() {
                @Override public void run() {
                    // Checked again because cancel() may clear the listener between posting and
                    // running.
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    protected boolean hasEnoughSpace() {
        try {
            long avaStorage = 0;
            StatFs statFs = new StatFs(paths.directory.getPath());
            // On API 18 and above the long getters are used; below it, the block size is cast to
            // long before multiplying so the product cannot overflow an int.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                avaStorage = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } else {
                avaStorage = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
            // For example, 4096-byte blocks with one free block give 4096 < 8192, so the result is
            // false.
            if (avaStorage < 1024 * 8) {//小于8k
                AppLog.logDebug(TAG, "Download error storage unavailable!!");
                return false;
            }
        } catch (Exception e) {

        }
        // If StatFs throws, the result stays true, so handleError reports onError rather than
        // onNoSpace.
        return true;
    }

    public boolean cancel() {
        cancelled = true;
        // Always returns true; with listener null, callbacks already posted do nothing.
        paths = null;
        listener = null;
        return true;
    }

    @Override
    public void run() {
        // A task cancelled while still queued only reports cancellation.
        if (isStopped()) {
            notifyCancelled();
            return;
        }
        Source httpStream = null;
        FileCache cacheStream = null;
        try {
            httpStream = DownloadUtils.openSource(url, HttpClientProvider.getClient(context));
            cacheStream = new FileCache(paths.fileFor(url), paths.directory, paths.limiter);
            // A stale cache is deleted, so the download restarts from zero instead of resuming.
            if (cacheStream.isStale()) {
                cacheStream.delete();
            }
            int read, offset = 0, length = -1;
            try {
                // The bytes already cached become the resume offset; with 1000 cached bytes the
                // source opens at 1000 and progress counts from 1000.
                offset = cacheStream.available();
                httpStream.open(offset);
                length = httpStream.length();
                byte[] buf = new byte[8192];
                while ((read = httpStream.read(buf)) != -1) {
                    synchronized (lock) {
                        // Checked right before the write, so no chunk is written after a stop is
                        // seen.
                        if (isStopped()) {
                            notifyCancelled();
                            return;
                        }
                        cacheStream.write(buf, read);
                    }
                    offset += read;
                    // For example, three full reads after resuming at 1000 report 1000 + 3 * 8192
                    // = 25576.
                    notifyProgress(offset, length);
                }
                // Success needs the cached size to equal the source length and, when given, a
                // matching MD5; anything else is reported as an error.
                if (verifyAndComplete(cacheStream, httpStream)) {
                    notifyComplete(cacheStream);
                } else {
                    handleError(new DownloadException("con`t complete file"));
                }
            } catch (final Throwable e) {
                // Catches Throwable, so runtime errors during the transfer also go through
                // handleError.
                handleError(e);
            } finally {
                closeSource(httpStream);
                // When the loop ends early without an error, such as on a stop, the last offset
                // reached is reported.
                if (!(failed || offset == length)) {
                    notifyProgress(offset, length);
                }
            }
        } catch (DownloadException e) {
            // The outer catches cover failures in openSource and in creating the FileCache.
            handleError(e);
        } catch (Exception e) {
            handleError(e);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        // True even for a queued task that has not started, as long as it is not stopped.
        return !isStopped();
    }

    protected void notifyProgress(final long cur, final long total) {
        if (listener != null) {
            executor.execute(new Runnable() {
                @Override public void run() {
                    if (listener != null) {
                        // The listener receives total first, the reverse of this method's
                        // parameter order.
                        listener.onProgress(total, cur);
                    }
                }
            });
        }
    }

    private void closeSource(Source httpStream) {
        if (httpStream == null) {
            return;
        }
        try {
            httpStream.close();
        } catch (DownloadException e) {
            AppLog.logDebug(TAG, "Error closing source " + httpStream, e);
        }
    }

    protected final void handleError(Throwable error) {
        failed = true;
        if (error instanceof InterruptedDownloadException) {
            // An interrupted download is logged without its stack trace.
            AppLog.logDebug(TAG, "Download is interrupted");
        } else {
            AppLog.logDebug(TAG, "Download error", error);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(DownloadUtils.ACTION_DOWNLOAD_END).putExtra("url", url));
        if (listener != null) {
            // Free space is checked on the worker thread before posting; with under 8192 bytes
            // free, onNoSpace is sent instead of onError.
            final boolean isNoSpace = !hasEnoughSpace();
            executor.execute(new Runnable() {
                @Override public void run() {
                    if (listener != null) {
                        if (isNoSpace) {
                            listener.onNoSpace();
                        } else {
                            listener.onError();
                        }
                    }
                }
            });
        }
    }

    private void notifyComplete(FileCache cacheStream) {
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(DownloadUtils.ACTION_DOWNLOAD_END).putExtra("url", url));
        if (listener != null) {
            executor.execute(new Runnable() {
                @Override public void run() {
                    if (listener != null) {
                        // getFile() is read when the callback runs on the executor.
                        listener.onSuccess(cacheStream.getFile());
                    }
                }
            });
        }
    }

    private boolean verifyAndComplete(FileCache cacheStream, Source httpStream) throws DownloadException {
        synchronized (lock) {
            // A short transfer, for example a stream that ends early, makes the sizes differ, so
            // this returns false.
            if (isStopped() || cacheStream.available() != httpStream.length()) {
                return false;
            }
            // The cache is marked complete before the MD5 is computed over its file.
            cacheStream.complete();
            if (!TextUtils.isEmpty(md5)) {
                if (listener != null) {
                    executor.execute(new Runnable() {
                        @Override public void run() {
                            if (listener != null) {
                                // onVerifying is posted before hashing starts, since hashing runs
                                // on the worker thread while the lock is held.
                                listener.onVerifying();
                            }
                        }
                    });
                }
                String _md5 = DownloadUtils.calculateMd5(cacheStream.file);
                // Compared ignoring case, so upper- and lower-case hex digests both match; on a
                // mismatch the file is deleted.
                if (!md5.equalsIgnoreCase(_md5)) {
                    cacheStream.delete();
                    return false;
                }
            }
        }
        return true;
    }
}
