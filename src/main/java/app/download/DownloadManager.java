/*
 * Coordinates downloads keyed by URL, keeping at most one DownloadTask per URL in a static map
 * shared by every manager. Tasks run one after another on a single static background thread, and
 * listener callbacks are posted to the main thread through a Handler-backed executor. When a task
 * sends ACTION_DOWNLOAD_END as a local broadcast, the static receiver removes that URL from the
 * map, so a later download of the same URL creates a fresh task. Builder collects the directory,
 * file-name generator and disk limiter into the DownloadPaths that the manager and its tasks
 * share.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.download.signature.SignatureGenerator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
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

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private Context context;
    /**
     * Guards the check-then-act steps on tasks done by this manager, such as getOrCreateTask's
     * lookup followed by put.
     */
    private final Object lock = new Object();
    private final DownloadPaths paths;
    private final Executor mainExecutor;
    /**
     * A single thread, so queued tasks run one at a time in submission order, and all manager
     * instances share it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Entries leave the map when the receiver sees a task's end broadcast or when cancelAll clears
     * it.
     */
    private final static Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();//同一url共用一个下载任务

    public DownloadManager(Context context) {
        // Builder defaults: the app download directory, SignatureGenerator names and no disk usage
        // limit.
        this(context, new Builder(context).createPaths());
    }

    /**
     * The static flag makes the shared receiver register only once, however many managers are
     * created.
     */
    private static boolean receiverRegistered = false;
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (DownloadUtils.ACTION_DOWNLOAD_END.equals(intent.getAction())) {
                // The URL extra is the one each DownloadTask puts on its end broadcast.
                removeTask(intent.getStringExtra("url"));
            }
        }
    };

    public static void removeTask(String url) {
        // A null or empty URL is ignored.
        if (!TextUtils.isEmpty(url)) {
            tasks.remove(url);
        }
    }

    public void registerReceiver(Context context) {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(DownloadUtils.ACTION_DOWNLOAD_END));
            receiverRegistered = true;
        }
    }

    /**
     * 判断是否已下载
     */
    public boolean isDownloaded(String url) {
        // Only checks that a file exists under the name fileFor gives; it says nothing about
        // whether that file is complete.
        Preconditions.checkNotNull(url, "Url can't be null!");
        File targetFile = fileFor(url);
        return targetFile.exists();
    }

    /**
     * 是否运行中
     */
    public boolean isRunning(String url) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            // Reports false when no task is mapped, which includes a task that has already sent
            // its end broadcast.
            return task != null ? task.isRunning() : false;
        }
    }

    /**
     * 取消任务
     */
    public boolean cancel(String url) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            // Returns false only when there is no task; the entry stays in the map until the task
            // notices the flag and broadcasts its end.
            return task != null ? task.cancel() : false;
        }
    }

    public DownloadManager(Context context, DownloadPaths paths) {
        // Keeps the application context, so the manager does not hold on to a shorter-lived one.
        this.context = context.getApplicationContext();
        this.paths = Preconditions.checkNotNull(paths);
        registerReceiver(this.context);
        // Every listener callback goes through mainExecutor, so it runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        this.mainExecutor = new Executor() {
            @Override public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    /**
     * 停止下载器
     */
    public void shutdown() {
        AppLog.logInfo(TAG, "Shutdown download server");
        cancelAll();
    }

    /**
     * 下载链接 url
     *
     * @param md5      文件完整性校验md5[可null]
     * @param cover    覆盖下载
     */
    public void download(String url, String md5, DownloadListener listener, boolean cover) {
        // With cover false and the file already present, no task is created and only onExists is
        // posted; with cover true, a download starts or the running task is reused.
        if (cover || !isDownloaded(url)) {
            getOrCreateTask(url, md5, listener);
        } else {
            mainExecutor.execute(new Runnable() {
                @Override public void run() {
                    listener.onExists();
                }
            });
        }
    }

    public void download(String url, String md5, DownloadListener listener) {
        download(url, md5, listener, false);
    }

    private int taskCount() {
        synchronized (lock) {
            return tasks.size();
        }
    }

    /**
     * 取消所有
     */
    private void cancelAll() {
        // Initiating stop execution for all requests
        synchronized (lock) {
            // Each task is cancelled before the map is cleared, so new download calls create fresh
            // tasks even before the cancelled ones broadcast their end.
            for (DownloadTask task : tasks.values()) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    /**
     * 设置下载回调
     */
    public void setListener(String url, DownloadListener listener) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                // Replaces the task's listener; a URL with no task is a no-op.
                task.setListener(listener);
            }
        }
    }

    /**
     * 下载任务
     */
    private DownloadTask getOrCreateTask(String url, String md5, DownloadListener listener) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            // A second call for a URL that is already mapped does not start another download; its
            // listener replaces the earlier one, so only the newest listener gets callbacks.
            if (task == null) {
                task = new DownloadTask(context, mainExecutor, url, md5, paths, listener);
                tasks.put(url, task);
                executor.submit(task);
            } else {
                task.setListener(listener);
            }
            return task;
        }
    }

    /**
     * 获取下载文件
     */
    public File fileFor(String url) {
        // Uses the same naming as DownloadPaths.fileFor, so this matches the file a task writes.
        return new File(paths.directory, paths.nameGenerator.generate(url));
    }

    /**
     * 获取下载目录
     */
    public File getDirectory() {
        return paths.directory;
    }

    private void touch(File file) {
        try {
            // Reports the file to the disk usage limiter; an IO failure is only logged.
            paths.limiter.touch(paths.directory, file);
        } catch (IOException e) {
            AppLog.logDebug(TAG, "Error touching file " + file, e);
        }
    }

    public static final class Builder {
        /**
         * 512 * 1024 * 1024 = 536,870,912 bytes, which still fits in an int.
         */
        private static final long DEFAULT_SIZE_LIMIT = 512 * 1024 * 1024; // 512 Mb
        private Context context;
        private File directory = new File(FileUtil.getDownloadDir());
        /**
         * setSizeLimit and setCountLimit each replace this limiter, so the last one called wins.
         */
        private DiskUsage limiter = new UnlimitedDiskUsage();
        private FileNameGenerator nameGenerator = new SignatureGenerator();

        public Builder(Context context) {
            this.context = context;
        }

        private DownloadPaths createPaths() {
            return new DownloadPaths(directory, nameGenerator, limiter);
        }

        /**
         * 目录
         */
        public Builder setDirectory(File directory) {
            this.directory = Preconditions.checkNotNull(directory);
            return this;
        }

        /**
         * 下载文件名
         */
        public Builder setNameGenerator(FileNameGenerator nameGenerator) {
            this.nameGenerator = Preconditions.checkNotNull(nameGenerator);
            return this;
        }

        /**
         * 文件大小限制
         */
        public Builder setSizeLimit(long sizeLimit) {
            this.limiter = new TotalSizeLruDiskUsage(sizeLimit);
            return this;
        }

        /**
         * 文件个数限制
         */
        public Builder setCountLimit(int maxFileCount) {
            this.limiter = new TotalCountLruDiskUsage(maxFileCount);
            return this;
        }

        /**
         * 下载管理器
         */
        public DownloadManager build() {
            // Reads the fields as they are now; setters called after build do not affect the
            // returned manager.
            DownloadPaths diskCache = createPaths();
            return new DownloadManager(this.context, diskCache);
        }

    }
}
