/*
 * Runs one URL download on a worker thread, resuming from the bytes already in the file cache. It
 * opens the source at that offset and copies it into the cache in 8192-byte buffers, then
 * completes the file and optionally checks its MD5. Progress, completion, cancel and error are
 * posted to the listener through the response executor, and each callback rechecks the listener
 * because shutdown may clear it. The stop, error and completion paths each send a synchronous
 * REMOVE_TASK local broadcast carrying the URL, so the server can drop its entry. A stop flag or a
 * thread interrupt is tested before each buffer is written and before completion.
 */
package com.mibetro.midrive.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.DownloadException;
import app.download.DownloadPaths;
import app.download.DownloadUtils;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.download.file.FileCache;

import java.util.concurrent.Executor;

/**
 * {@link Runnable} for downloading data from {@link com.mibetro.midrive.download.HttpUrlSource} to {@link FileCache} with cache
 * support.
 *
 */
public class DownloadClient implements Runnable {

    private static final String TAG = DownloadClient.class.getSimpleName();

    private String url;
    private String md5Str;
    private boolean mError;
    private DownloadPaths config;
    private DownloadListener listener;
    private Context mContext;

    /**
     * Held around each append and around the completion check, so the stop test and the work it
     * guards run as one step on this thread.
     */
    private final Object stopLock = new Object();
    /**
     * Volatile so a shutdown called from another thread is seen by the worker loop on its next
     * check.
     */
    private volatile boolean stopped;
    /**
     * Every listener callback goes through this executor; DownloadServer passes one that posts to
     * the main thread.
     */
    private final Executor mResponsePoster;

    public DownloadClient(Context context, Executor responsePoster, String url, String md5Str, DownloadPaths config, DownloadListener listener) {
        this.url = url;
        this.md5Str = md5Str;
        this.config = config;
        this.listener = listener;
        this.mContext = context.getApplicationContext();
        mError = false;
        mResponsePoster = responsePoster;
    }

    public void registerDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isDownloading() {
        return !isStopped();
    }

    /**
     * Always returns true. Clearing the listener makes queued callbacks, and the cancel callback
     * from onStop, find null and do nothing; a run not yet started sees the flag and returns
     * before touching config.
     */
    public boolean shutdown() {
        stopped = true;
        config = null;
        listener = null;
        return true;
    }

    @Override
    public void run() {
        // A client stopped while still queued only broadcasts its removal and the cancel.
        if (isStopped()) {
            onStop();
            return;
        }

        try {
            HttpUrlSource source = new HttpUrlSource(mContext, url);
            FileCache cache = new FileCache(config.fileFor(url), config.directory, config.limiter);
            // A cache already marked complete is deleted before the transfer starts.
            if (cache.isCompleted()) {
                cache.delete();
            }

            // Stays -1 until the source reports its length; downloadAvailable counts cached bytes,
            // including any left from an earlier run.
            int available = -1;
            int downloadAvailable = 0;
            try {
                downloadAvailable = cache.available();
                // Opening at the cached byte count resumes a partial download: with 4096 bytes
                // cached, the source opens at offset 4096 and the first full 8192-byte read
                // reports 12288.
                source.open(downloadAvailable);
                available = source.length();
                byte[] buffer = new byte[8192];
                int readBytes;
                while ((readBytes = source.read(buffer)) != -1) {
                    // The stop test runs under the lock before each write, so once a stop is seen
                    // no further buffer is appended.
                    synchronized (stopLock) {
                        if (isStopped()) {
                            onStop();
                            return;
                        }

                        cache.append(buffer, readBytes);
                    }
                    downloadAvailable += readBytes;
                    onDownloadAvailable(downloadAvailable, available);
                }
                // tryComplete returns false when stopped, when the cached bytes differ from
                // source.length(), or when the MD5 check fails, and each of these is reported as
                // an error.
                if (tryComplete(cache, source)) {
                    onSourceRead(cache);
                } else {
                    onError(new DownloadException("con`t complete file"));
                }
            } catch (Throwable e) {
                // Throwable is caught so any failure, not only DownloadException, reaches onError
                // and the listener.
                onError(e);
            } finally {
                // Runs on every path, including the return on stop. A failure closing the source
                // goes to onError and sets mError before the check below; an exception from
                // cache.close() goes to the outer catch.
                closeSource(source);
                cache.close();
                if (!(mError)) {
                    // A final progress update is posted only when no error was reported and the
                    // counted bytes differ from the source length, for example after a stop part
                    // way through.
                    if (downloadAvailable != available) {
                        onDownloadAvailable(downloadAvailable, available);
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures while building the source or cache, and anything thrown from the
            // finally block.
            onError(e);
        }
    }

    /**
     * The two values are swapped on delivery to match onProgress(totalSize, downloadedSize).
     */
    protected void onDownloadAvailable(final long cacheAvailable, final long sourceLength) {
        if (null == listener) {
            return;
        }

        mResponsePoster.execute(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the response thread because shutdown may have cleared the listener
                // after this was posted.
                if (null == listener) {
                    return;
                }
                listener.onProgress(sourceLength, cacheAvailable);
            }
        });
    }

    /**
     * A shutdown call or an interrupt of the worker thread each count as stopped.
     */
    private boolean isStopped() {
        return Thread.currentThread().isInterrupted() || stopped;
    }

    private void closeSource(HttpUrlSource source) {
        if (null != source) {
            try {
                source.close();
            } catch (DownloadException e) {
                onError(new DownloadException("Error closing source " + source, e));
            }
        }
    }

    /**
     * sendBroadcastSync runs the registered receivers before it returns, so the map entry is gone
     * before the cancel callback is posted.
     */
    private void onStop() {
        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(mContext);
        Intent it = new Intent(DownloadUtils.REMOVE_TASK);
        it.putExtra("url", url);
        lb.sendBroadcastSync(it);
        if (listener != null) {
            mResponsePoster.execute(new Runnable() {
                @Override
                public void run() {
                    if (null == listener) {
                        return;
                    }
                    listener.onCancelled();
                }
            });
        }
    }

    /**
     * Sets mError, which suppresses the final progress update in run. Interruptions are logged
     * without the stack trace.
     */
    protected final void onError(Throwable e) {
        mError = true;
        boolean interruption = e instanceof InterruptedDownloadException;
        if (interruption) {
            AppLog.logDebug(TAG, "Download is interrupted");
        } else {
            AppLog.logDebug(TAG, "Download error", e);
        }
        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(mContext);
        Intent it = new Intent(DownloadUtils.REMOVE_TASK);
        it.putExtra("url", url);
        lb.sendBroadcastSync(it);
        if (listener != null) {
            // Storage is measured on the calling thread before posting, so the posted callback
            // only picks which listener method to call.
            final boolean unavailable = !isStorageAvailable();
            mResponsePoster.execute(new Runnable() {
                @Override
                public void run() {
                    if (null == listener) {
                        return;
                    }
                    if (unavailable) {
                        listener.onStorageUnavailable();
                    } else {
                        listener.onError();
                    }
                }
            });
        }
    }

    /**
     * Reports false only when free space is below 8192 bytes, the size of one read buffer; for
     * example 4096-byte blocks with one available give 4096, so false. If StatFs cannot be created
     * or a getter throws, it reports true.
     */
    protected boolean isStorageAvailable() {
        boolean ret = true;
        StatFs stat;
        try {
            stat = new StatFs(this.config.directory.getPath());
        } catch (Exception e) {
            return ret;
        }
        try {
            long blockSize = 0;
            long availableBlocks = 0;
            long blockCount ;
            // The long getters exist from API 18; older releases use the int versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                blockCount = stat.getBlockCountLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
            }
            if (blockSize * availableBlocks < 8192L) {
                ret = false;
                AppLog.logDebug(TAG, "Download error storage unavailable!!");
            }
        } catch (Exception e) {
        }
        return ret;

    }

    private void onSourceRead(final FileCache cache) {
        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(mContext);
        Intent it = new Intent(DownloadUtils.REMOVE_TASK);
        it.putExtra("url", url);
        lb.sendBroadcastSync(it);
        if (listener != null) {
            mResponsePoster.execute(new Runnable() {
                @Override
                public void run() {
                    if (null == listener) {
                        return;
                    }
                    listener.onComplete(cache.getFile());
                }
            });
        }
    }

    /**
     * Completes only when not stopped and the cached byte count equals source.length(). The MD5
     * step is skipped when md5Str is null or empty.
     */
    private boolean tryComplete(FileCache cache, HttpUrlSource source) throws DownloadException {
        boolean completed = false;
        synchronized (stopLock) {
            if (!isStopped() && cache.available() == source.length()) {
                cache.complete();
                if (!TextUtils.isEmpty(md5Str)) {
                    if (listener != null) {
                        mResponsePoster.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (null == listener) {
                                    return;
                                }
                                listener.onMD5();
                            }
                        });
                    }
                    // The MD5 is computed on this worker thread after onMD5 has been posted. Case
                    // is ignored in the comparison, and a mismatch deletes the cache and returns
                    // false.
                    String dstMd5 = DownloadUtils.calculateMd5(cache.file);
                    if (!md5Str.equalsIgnoreCase(dstMd5)) {
                        cache.delete();
                        return completed;
                    }
                }

                // Asks the media scanner to index the finished file through a system broadcast,
                // not through the local manager.
                Intent scanFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFile.setData(Uri.fromFile(cache.getFile()));
                mContext.sendBroadcast(scanFile);

                completed = true;
            }
            return completed;
        }
    }
}
