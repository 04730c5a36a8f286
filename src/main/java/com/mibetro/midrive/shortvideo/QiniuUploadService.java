package com.mibetro.midrive.shortvideo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.config.AppConstants;
import com.mibetro.midrive.base.utils.FileSizeUtils;
import com.mibetro.midrive.base.service.upload.UploadController;
import com.mibetro.midrive.base.service.upload.UploadListener;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;

public class QiniuUploadService extends Service {

    private UploadManager uploadManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return new UploadBinder();
    }

    /**
     * One instance per bind. Its handlers hold this binder and read listener and cancelled when
     * they are called.
     */
    public class UploadBinder extends Binder implements UploadController {

        /**
         * volatile so a cancel() from one thread is seen by the checker on another. It is only set
         * here, never cleared, so it holds for the rest of this binder's life.
         */
        volatile boolean cancelled = false;

        UploadListener listener;

        private UpCompletionHandler completionHandler = new UploadCompletionHandler(this);

        /**
         * These options, with their progress handler and cancellation checker, are shared by every
         * upload made through this binder.
         */
        private UploadOptions uploadOptions = new UploadOptions(null, null,
                false, new UploadProgressHandler(this), new UploadCancellationChecker(this));

        @Override
        public void upload(String path, String key, String token) {
            // uploadManager is created in onCreate, which runs before onBind hands out this
            // binder.
            uploadManager.put(path, key, token, completionHandler, uploadOptions);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void setListener(UploadListener listener) {
            this.listener = listener;
        }
    }

    public QiniuUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        File parent = FileSizeUtils.getDirectory(this, AppConstants.ROOT_DIR);
        File bakDir = new File(parent, "shortvideo");

        FileRecorder recorder = null;
        // If the recorder can't be created it stays null, and the Configuration is built with that
        // null recorder.
        try {
            // 实例化recorder，用于断点续传时记录上传进度
            // 初始化时指定的路径为记录文件夹路径
            recorder = new FileRecorder(bakDir.getAbsolutePath());
        } catch (Exception e1) {
            // 不做处理
        }

        Configuration config = new Configuration.Builder()
                .zone(FixedZone.zone2)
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
