/*
 * Bound service that uploads files to Qiniu cloud storage for a WebBridge client. onCreate builds
 * one UploadManager with a resumable-upload recorder and a zone chosen from UPLOAD_HOST. Each bind
 * returns a new UploadBinder, whose submit queues a put and whose handlers forward completion and
 * progress to the JsCallback set on it. The SDK reads a binder's cancelled flag through
 * UploadCancellationChecker; reset sets it, and nothing here sets it back to false.
 */
package com.mibetro.midrive.shortvideo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.base.service.callback.WebBridge;
import com.mibetro.midrive.base.util.FileUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import org.json.JSONObject;

import java.io.File;

public class QiniuUploadService extends Service {

    /**
     * Upload host (host[:port][/path]) in place of Qiniu's zone 2, from the system property
     * mibetro.qiniu.host; runs on this machine point it at the cloud stand-in.
     */
    private static final String UPLOAD_HOST = System.getProperty("mibetro.qiniu.host");

    /**
     * Created once in onCreate and shared by every binder.
     */
    private UploadManager uploadManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets its own binder, so the callback and the cancel flag belong to that
        // binding.
        return new UploadBinder();
    }

    public class UploadBinder extends Binder implements WebBridge {

        /**
         * volatile, so a reset made on one thread is seen when the SDK polls the flag without
         * locking.
         */
        volatile boolean cancelled = false;

        /**
         * Must be set through setCallback before submit; the handlers call it without a null
         * check.
         */
        JsCallback listener;

        private UpCompletionHandler completionHandler = new UploadCompletionHandler(this);

        /**
         * No extra params, no MIME type and no CRC check; the progress and cancel hooks read this
         * binder.
         */
        private UploadOptions uploadOptions = new UploadOptions(null, null,
                false, new UploadProgressHandler(this), new UploadCancellationChecker(this));

        @Override
        public void submit(String path, String key, String token) {
            // Returns at once; the outcome arrives later through completionHandler.
            uploadManager.put(path, key, token, completionHandler, uploadOptions);
        }

        @Override
        public void reset() {
            cancelled = true;
        }

        @Override
        public void setCallback(JsCallback listener) {
            this.listener = listener;
        }
    }

    /**
     * Success hands the server's answer on (onEventWithData), a cancel reports onEvent, any other
     * end onFailure, each with the file's key.
     */
    static class UploadCompletionHandler implements UpCompletionHandler {
        private final UploadBinder binder;

        UploadCompletionHandler(UploadBinder binder) {
            this.binder = binder;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK()) {
                binder.listener.onEventWithData(key, response);
            } else if (info.isCancelled()) {
                binder.listener.onEvent(key);
            } else {
                binder.listener.onFailure(key);
            }
        }
    }

    /**
     * Progress as a fraction from 0 to 1.
     */
    static class UploadProgressHandler implements UpProgressHandler {
        private final UploadBinder binder;

        UploadProgressHandler(UploadBinder binder) {
            this.binder = binder;
        }

        @Override
        public void progress(String key, double percent) {
            binder.listener.onEventWithValue(key, percent);
        }
    }

    static class UploadCancellationChecker implements UpCancellationSignal {
        private final UploadBinder binder;

        UploadCancellationChecker(UploadBinder binder) {
            this.binder = binder;
        }

        @Override
        public boolean isCancelled() {
            // True asks the SDK to stop the upload; the completion handler then reports it through
            // onEvent.
            return binder.cancelled;
        }
    }

    public QiniuUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        File parent = new File(FileUtil.getFilesRootDir());
        File bakDir = new File(parent, "shortvideo");

        // If the folder cannot be used the recorder stays null and uploads run without resume
        // records.
        FileRecorder recorder = null;
        try {
            // 实例化recorder，用于断点续传时记录上传进度
            // 初始化时指定的路径为记录文件夹路径
            recorder = new FileRecorder(bakDir.getAbsolutePath());
        } catch (Exception e1) {
            // 不做处理
        }

        // Without the property the SDK's built-in zone2 hosts are used; with it that single host
        // is the only one.
        Configuration config = new Configuration.Builder()
                .zone(UPLOAD_HOST == null ? FixedZone.zone2 : new FixedZone(new String[]{UPLOAD_HOST}))
                .recorder(recorder)
                .build();

        // 重用uploadManager，同时也重用了recorder
        uploadManager = new UploadManager(config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
