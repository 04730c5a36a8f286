/*
 * Starts, joins, stops and queries URL downloads backed by a file cache. startDownload either
 * reports a file already cached or hands the URL to a DownloadClient. The client is kept in a
 * process-wide map keyed by URL and queued on one shared single-thread executor, so downloads run
 * one after another. Clients drop their own map entry by sending a REMOVE_TASK local broadcast,
 * which a receiver registered once per process turns into removeDownloadTask. Listener callbacks
 * are posted to the main looper, and the nested Builder puts the cache directory, name generator
 * and disk usage policy into the DownloadPaths this server's clients use.
 */
package com.mibetro.midrive.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.DownloadPaths;
import app.download.DownloadUtils;
import app.download.Preconditions;
import app.download.signature.SignatureGenerator;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.download.file.DiskUsage;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.download.file.TotalCountLruDiskUsage;
import com.mibetro.midrive.download.file.TotalSizeLruDiskUsage;
import com.mibetro.midrive.download.file.UnlimitedDiskUsage;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into a local cache, one task at a time.
 */
public class DownloadServer {

    private static final String TAG = DownloadServer.class.getSimpleName();

    /**
     * Static, so every DownloadServer instance shares one worker thread; a client submitted while
     * another runs waits in the queue.
     */
    private static final ExecutorService sTaskProcessor = Executors.newSingleThreadExecutor();

    /**
     * Shared across instances and holds at most one client per URL. An entry lives from getClient
     * until the client's removal broadcast or shutdownClients.
     */
    private static final Map<String, DownloadClient> sClientMap = new ConcurrentHashMap<>();

    /**
     * Null or empty URLs are ignored; the broadcast receiver calls this with the URL extra.
     */
    public static void removeDownloadTask(String url) {
        if (!TextUtils.isEmpty(url)) {
            sClientMap.remove(url);
        }
    }

    /**
     * Per-instance lock around the map lookups and changes made by this server.
     */
    private final Object mClientsLock = new Object();
    private final DownloadPaths config;
    private Context mContext;
    private final Executor mResponsePoster;

    /**
     * Static guard, so the static receiver is registered only once per process by whichever
     * instance comes first.
     */
    private static boolean sBroadcastregisted = false;

    private static final BroadcastReceiver sLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadUtils.REMOVE_TASK.equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                removeDownloadTask(url);
            }
        }
    };

    public DownloadServer(Context context) {
        // Uses the Builder defaults.
        this(context, new DownloadServer.Builder(context).buildConfig());
    }

    public DownloadServer(Context context, DownloadPaths config) {
        this.mContext = context.getApplicationContext();
        this.config = Preconditions.checkNotNull(config);
        registerBroadcastReceiver(mContext);
        // Every callback passed to mResponsePoster runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void registerBroadcastReceiver(Context context) {
        if (!sBroadcastregisted) {
            LocalBroadcastManager.getInstance(context).registerReceiver(sLocalBroadcastReceiver, new IntentFilter(DownloadUtils.REMOVE_TASK));
            sBroadcastregisted = true;
        }
    }

    /**
     * Unless force is set, an existing cache file is passed to the disk usage policy's touch and
     * alreadyDownload is posted, with no download. Otherwise the URL joins a client already in the
     * map or starts a new one.
     */
    public void startDownload(String url, String md5, final DownloadListener listener, boolean force) {
        if (!force && isCached(url)) {
            touchFileSafely(getCacheFile(url));
            mResponsePoster.execute(new Runnable() {
                @Override
                public void run() {
                    listener.alreadyDownload();
                }
            });
        } else {
            getClient(url, md5, listener);
        }
    }

    /**
     * Returns true only when a client is in the map, since shutdown always returns true. The entry
     * stays until the client's run reaches onStop; for a queued client that happens when its turn
     * on the executor comes.
     */
    public boolean stopDownload(String url) {
        synchronized (mClientsLock) {
            boolean stoped = false;
            DownloadClient client = sClientMap.get(url);
            if (client != null) {
                stoped = client.shutdown();
            }
            return stoped;
        }

    }

    /**
     * A queued client that has not started also counts as downloading, because only a stop makes
     * this false.
     */
    public boolean isDownloading(String url) {
        synchronized (mClientsLock) {
            boolean isdownloading = false;
            DownloadClient client = sClientMap.get(url);
            if (client != null) {
                isdownloading = client.isDownloading();
            }
            return isdownloading;
        }

    }

    /**
     * Replaces the client's single listener, and later callbacks, including ones already posted,
     * go to the new one.
     */
    public void registerDownloadListener(String url, DownloadListener listener) {
        synchronized (mClientsLock) {
            DownloadClient client = sClientMap.get(url);
            if (client != null) {
                client.registerDownloadListener(listener);
            }
        }
    }

    /**
     * Checks whether the file for the url is cached
     *
     * @param url file url
     * @return true cached or false
     */
    public boolean isCached(String url) {
        Preconditions.checkNotNull(url, "Url can't be null!");
        // Checks only that the generated file exists in the cache directory.
        return getCacheFile(url).exists();
    }

    public void shutdown() {
        AppLog.logDebug2(TAG, "Shutdown download server");
        shutdownClients();
    }

    /**
     * A second request for a URL already in the map only swaps the listener, so both requests
     * share one transfer and only the latest listener is called.
     */
    private DownloadClient getClient(String url, String md5, DownloadListener listener) {
        synchronized (mClientsLock) {
            DownloadClient client = sClientMap.get(url);
            if (client == null) {
                client = new DownloadClient(mContext, mResponsePoster, url, md5, config, listener);
                sClientMap.put(url, client);
                sTaskProcessor.submit(client);
            } else {
                client.registerDownloadListener(listener);
            }
            return client;
        }
    }

    private int getClientCount() {
        synchronized (mClientsLock) {
            return sClientMap.size();
        }
    }

    /**
     * The path is the configured directory joined with the name the generator derives from the
     * URL.
     */
    public File getCacheFile(String url) {
        File cacheDir = config.directory;
        String fileName = config.nameGenerator.generate(url);
        return new File(cacheDir, fileName);
    }

    /**
     * An IOException from touch is logged and not passed on, so startDownload still posts
     * alreadyDownload.
     */
    private void touchFileSafely(File cacheFile) {
        try {
            config.limiter.touch(this.config.directory, cacheFile);
        } catch (IOException e) {
            AppLog.logDebug(TAG, "Error touching file " + cacheFile, e);
        }
    }

    /**
     * Stops every client in the map, then clears it. Clients already queued on the executor still
     * run, see the stop flag and exit through onStop.
     */
    private void shutdownClients() {
        synchronized (mClientsLock) {
            for (DownloadClient client : sClientMap.values()) {
                client.shutdown();
            }
            sClientMap.clear();
        }
    }

    public static File getFileRoot(Context context) {
        return DownloadUtils.getDownLoadDirectory(context, "MiDriveApp");
    }

    public static File getFileRoot(Context context, String direct) {
        return DownloadUtils.getDownLoadDirectory(context, direct);
    }

    /**
     * Builder for {@link DownloadServer}
     *
     */
    public static final class Builder {

        /**
         * 512 * 1024 * 1024 is 536,870,912 bytes, which fits in an int.
         */
        private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024;
        private File cacheRoot;
        /**
         * maxCacheSize and maxCacheFilesCount both replace this field, so whichever is called last
         * wins.
         */
        private DiskUsage diskUsage;
        private FileNameGenerator fileNameGenerator;
        private Context context;

        /**
         * Defaults are the "MiDriveApp" download directory, SignatureGenerator and
         * UnlimitedDiskUsage.
         */
        public Builder(Context context) {
            this.cacheRoot = getFileRoot(context);
            this.diskUsage = new UnlimitedDiskUsage();
            this.fileNameGenerator = new SignatureGenerator();
            this.context = context;
        }

        /**
         * Overrides default cache folder to be used for caching files.
         *
         * @param file Cache file root
         * @return a reference to this Builder
         */
        public Builder cacheDirectory(File file) {
            this.cacheRoot = Preconditions.checkNotNull(file);
            return this;
        }

        /**
         * Sets name generator for cached files. Default value -
         * {@link SignatureGenerator}.
         *
         * @param fileNameGenerator {@link FileNameGenerator}
         * @return a reference to this Builder
         */
        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = Preconditions.checkNotNull(fileNameGenerator);
            return this;
        }

        /**
         * Limits the cache by its total size.
         *
         * @param maxSize Max cache size in bytes.
         * @return a reference to this Builder
         */
        public Builder maxCacheSize(long maxSize) {
            this.diskUsage = new TotalSizeLruDiskUsage(maxSize);
            return this;
        }

        /**
         * Limits the cache by its number of files.
         *
         * @param maxFilesCount Max cache size in files count.
         * @return a reference to this Builder
         */
        public Builder maxCacheFilesCount(int maxFilesCount) {
            this.diskUsage = new TotalCountLruDiskUsage(maxFilesCount);
            return this;
        }

        /**
         * Builds configured {@link DownloadServer} object
         *
         * @return a new {@link DownloadServer}
         */
        public DownloadServer build() {
            // Each call builds a new DownloadPaths from the current fields, so setters called
            // later do not change servers already built.
            DownloadPaths config = buildConfig();
            return new DownloadServer(context, config);
        }

        private DownloadPaths buildConfig() {
            return new DownloadPaths(cacheRoot, fileNameGenerator, diskUsage);
        }

    }

}
