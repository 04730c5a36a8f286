/*
 * Records the device screen to an MP4 file by mirroring a MediaProjection onto a virtual display
 * that draws into a MediaRecorder's surface. The projection grant comes either from a bound client
 * through RecordBinder and setProjectionResult, or from the "code" and "data" extras of the start
 * intent. startRecording then prepares the recorder, creates the display and starts encoding. A
 * main-looper Handler sends a tick to handleMessage each second, which reports elapsed seconds to
 * ScreenRecordManager. It stops the recording at 15 seconds, or when free storage drops under 10
 * MB. stopRecording deletes files shorter than 15 seconds and reports longer ones to the
 * application.
 */
package com.mibetro.midrive.app.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.map.ScreenRecordManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;

/**
 * 屏幕录制服务
 */
public class ScreenRecordService extends Service implements Handler.Callback {

    private static final String TAG = ScreenRecordService.class.getSimpleName();

    public static final String SCREEN_DP_KEY = "ScreenRecordService_screen_dp";
    public static final String STOP_REASON_CANCELED = "录制取消";
    public static final String STOP_REASON_FINISHED = "录制完成";
    public static final String STOP_REASON_NO_SPACE = "存储空间不足";

    /**
     * Message code for the one-second tick. recordedSeconds counts the ticks handled since
     * recording started, and stopRecording uses it to decide whether the file is kept.
     */
    private static final int MSG_TICK = 110;
    private int recordedSeconds = 0;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String outputPath;
    private boolean isRecording;
    private int screenDensity = 480; //屏幕像素密度默认 480
    private int screenWidth = 1080; //屏幕宽度默认 1080
    private int screenHeight = 2260; //屏幕高度默认 2260
    /**
     * Display refresh rate truncated to whole frames per second by readScreenMetrics. It is used
     * both as the frame rate and as a factor of the bit rate.
     */
    private int refreshRate;
    /**
     * The grant is kept after use because stopRecording clears mediaProjection, and startRecording
     * rebuilds the projection from these two values.
     */
    private int resultCode;
    private Intent resultData;
    private Handler handler;

    /**
     * Runs only from onStartCommand on API levels above P. On O and later the low-importance
     * channel is created before the notification is shown, and the service is promoted with
     * notification id 111.
     */
    private void showForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText(getString(R.string.screen_is_recording))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification_id";
            String CHANNEL_ONE_NAME = "notification_name";
            builder.setChannelId(CHANNEL_ONE_ID);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
        startForeground(111, builder.build());
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // Uses the real screen size and density from readScreenMetrics and draws straight into the
        // recorder's input surface. That surface exists only after prepare, so prepareRecorder
        // must run first.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", screenWidth, screenHeight,
                screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    /**
     * getRealMetrics measures the full screen including system bars and replaces the field
     * defaults; a 59.94 Hz refresh rate becomes 59.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        refreshRate = (int) wm.getDefaultDisplay().getRefreshRate();
    }

    @TargetApi(21)
    private void prepareRecorder() {
        // Falls back to the app's own files directory when public DCIM storage is missing. The
        // file is named after the current time in milliseconds, so each start gets a new path.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir == null || !dir.exists()) {
            dir = new File(FileUtil.getFilesRootDir());
        }
        File file = new File(dir, System.currentTimeMillis() + ".mp4");
        outputPath = file.getAbsolutePath();
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        try {
            // MediaRecorder accepts its settings only in order: source, then output format, then
            // file, size and encoder, with prepare last. reset returns a reused recorder to the
            // start of that sequence.
            mediaRecorder.reset();
            mediaRecorder.setVideoSource(2); //SURFACE=2  CAMERA=1  DEFAULT=0
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoSize(screenWidth, screenHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Bit rate is pixels per frame times frames per second; for example, 1080 x 2260 at 60
            // Hz gives 146,448,000 bits per second.
            mediaRecorder.setVideoEncodingBitRate(screenWidth * screenHeight * refreshRate);
            mediaRecorder.setVideoFrameRate(refreshRate);

            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    public void setProjectionResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null)
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
    }


    /**
     * Lets a client bound through onBind call this service's methods directly.
     */
    public class RecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void reset() {
        stopProjection();
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        resultData = null;
        isRecording = false;
        recordedSeconds = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean isProjectionReady() {
        return mediaProjection != null && resultData != null;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void pauseRecording() {
        // MediaRecorder has pause and resume only from API 24 (N); below that these calls do
        // nothing.
        if (mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
        }
    }

    public void resumeRecording() {
        if (mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.resume();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startRecording() {
        if (isRecording) {
            return false;
        }
        // After stopRecording the projection is null, so it is rebuilt from the stored grant.
        if (mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }

        try {
            prepareRecorder();
            createVirtualDisplay();
            mediaRecorder.start();
            ScreenRecordManager.notifyRecordStart();
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecording(final String reason) {
        if (!isRecording) {
            return false;
        }
        isRecording = false;

        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;

            virtualDisplay.release();
            mediaProjection.stop();
        } catch (Exception e) {
            e.printStackTrace();
            virtualDisplay.release();
            mediaProjection.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        mediaProjection = null;
        handler.removeMessages(MSG_TICK);
        ScreenRecordManager.notifyRecordFinish(reason);

        // 录制不足 15 秒的文件直接删除
        if (recordedSeconds < 15) {
            FileUtil.deleteRecursively(new File(outputPath));
        } else {
            final File file = new File(outputPath);
            // Reports the kept file's name, path, size and the current time to the application,
            // posted through the main-looper handler.
            new Thread(() -> {
                handler.post(() -> BaseApplication.from(this).onRecordDetail(file.getName(), file.getPath(),
                        (short) 0, file.length(), System.currentTimeMillis(),
                        null, null, 0, "", false, -1));
            }).start();
        }
        recordedSeconds = 0;
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean handleMessage(Message msg) {
        // Each tick checks free space first. Available bytes are divided down to whole mebibytes,
        // so 10,485,759 bytes gives 9 and stops the recording.
        if (msg.what == MSG_TICK) {
            // 剩余空间不足 10MB 时停止录制
            boolean freeSpaceLess = FileUtil.getAvailableStorageSize() / 1048576L < 10L;
            if (freeSpaceLess) {
                stopRecording(STOP_REASON_NO_SPACE);
                recordedSeconds = 0;
            } else {
                // The counter is incremented and pushed to ScreenRecordManager. Ticks below 15
                // queue the next one a second later, and the 15th tick ends the recording as
                // finished.
                recordedSeconds++;
                ScreenRecordManager.notifyRecordInfo(String.valueOf(recordedSeconds));
                if (recordedSeconds < 15) {
                    handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                } else if (recordedSeconds == 15) {
                    stopRecording(STOP_REASON_FINISHED);
                    recordedSeconds = 0;
                }
            }
        }
        // Returning true marks every message as handled by this callback.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRecording = false;
        mediaRecorder = new MediaRecorder();
        // Ticks are delivered to handleMessage on the main thread, because this service is the
        // handler's callback. readScreenMetrics then replaces the default screen size.
        handler = new Handler(Looper.getMainLooper(), this);
        readScreenMetrics();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        // Released here because reset does not touch the virtual display.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        reset();
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only above API 28 does the start intent carry the grant, and the foreground notification
        // is posted before the projection is requested. START_REDELIVER_INTENT makes the system
        // resend this intent if the service is killed, so the extras are read again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            showForegroundNotification();
            resultCode = intent.getIntExtra("code", -1);
            resultData = intent.getParcelableExtra("data");
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            if (projectionManager != null && mediaProjection == null) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            }
            // Registers this instance with ScreenRecordManager unless one is already set, then
            // starts recording at once if not already recording.
            if (ScreenRecordManager.getService() == null) {
                ScreenRecordManager.setService(this);
            }
            if (!isRecording()) {
                startRecording();
            }
        }
        return START_REDELIVER_INTENT;
    }

}
