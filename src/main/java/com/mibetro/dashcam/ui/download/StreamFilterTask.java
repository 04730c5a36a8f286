/*
 * Runs an FFmpeg stream filter over a video file on whichever thread executes it, and reports the
 * outcome on the main thread. run writes the filtered output to temp.mp4 beside the source, then
 * renames it over the source. Results are posted as messages to a main-looper Handler, which calls
 * the callback. The temp file is deleted before and after each run, so a leftover file never
 * reaches the filter.
 */
package com.mibetro.dashcam.ui.download;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.mibetro.midrive.base.util.AppLog;

import java.io.File;

import tv.danmaku.ijk.media.viewer.VideoUtils;

public class StreamFilterTask implements Runnable {
    private static final String TAG = StreamFilterTask.class.getSimpleName();
    private final static int MSG_SUCCESS = 1;
    private final static int MSG_FAILURE = 2;

    private Handler handler = new FilterResultHandler(Looper.getMainLooper());
    private FilterResultCallback callback;
    private String sourcePath;
    /**
     * Fixed name in the source's directory, so two tasks on files in the same directory share it.
     */
    private String tempPath;
    private String filterArg;
    private String parentDir;

    public StreamFilterTask(FilterResultCallback callback, File sourceFile, String filterArg) {
        this.callback = callback;
        this.sourcePath = sourceFile.getAbsolutePath();
        this.filterArg = filterArg;

        this.parentDir = sourceFile.getParent();
        File temp = new File(parentDir, "temp.mp4");
        tempPath = temp.getAbsolutePath();
    }

    @Override
    public void run() {
        try {
            File temp = new File(tempPath);
            if (temp.exists()) {
                temp.delete();
            }

            // The filter runs only if the free space in the directory is at least the source
            // file's length.
            long required = new File(sourcePath).length();
            if (hasEnoughSpace(required)) {
                boolean ret = VideoUtils.filterStream(sourcePath, tempPath, filterArg);
                AppLog.logError(TAG, "FFMPEG filterStream:" + ret);
                if (ret) {
                    // The rename replaces the source, which stays as it was if the rename fails.
                    // On success the callback gets the original path, which now holds the
                    // filtered output.
                    if (new File(tempPath).renameTo(new File(sourcePath))) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        return;
                    }
                }
            }

            // Reached when space is short, the filter fails or the rename fails.
            handler.sendEmptyMessage(MSG_FAILURE);
        } catch (Exception e) {
            AppLog.logError(TAG, e);
            handler.sendEmptyMessage(MSG_FAILURE);
        } finally {
            File temp = new File(tempPath);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    protected boolean hasEnoughSpace(long required) {
        try {
            long availableSpace;
            // Any exception while reading the file system stats falls through to true, so the
            // filter is still attempted.
            StatFs statFs = new StatFs(parentDir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The long-returning getters need API 18; older versions cast to long before
                // multiplying to avoid int overflow.
                availableSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } else {
                availableSpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
            if (availableSpace < required) {
                AppLog.logDebug(TAG, "FilterStream error storage unavailable!!");
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }

    public class FilterResultHandler extends Handler {
        public FilterResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (callback != null) {
                        callback.onSucceeded(new File(sourcePath));
                    }
                    break;
                case MSG_FAILURE:
                    if (callback != null) {
                        callback.onFailed();
                    }
                    break;
            }
        }
    }

    public interface FilterResultCallback {
        void onSucceeded(File newFile);
        void onFailed();
    }
}
