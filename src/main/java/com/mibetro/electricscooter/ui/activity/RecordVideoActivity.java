/*
 * Records a short video clip from camera 1 into the file path given in the "auth_live_path" extra,
 * with a live preview on an auto-fit surface. The surface callback opens the camera and later
 * releases it. Tapping start unlocks the camera, builds a MediaRecorder and starts a seven-second
 * countdown; when the countdown finishes it stops recording, sets RESULT_OK and closes the screen.
 * Two overlay panels hold the start/exit and reset/exit button pairs, and each pair that becomes
 * visible starts disabled until a handler message re-enables it. The camera, the recorder, the
 * recording flag and the chosen preview size are shared across these steps.
 */
package com.mibetro.electricscooter.ui.activity;

import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.ui.view.AutoFitSurfaceView;
import com.mibetro.midrive.base.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RecordVideoActivity.class.getSimpleName();
    private AutoFitSurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String outputPath;
    private ImageView startButton;
    private View startContentView;
    private ImageView exitButton;
    private RecordCountDownTimer countDownTimer;
    private TextView timeLeftText;
    private View stopContentView;
    private ImageView exitRecordButton;
    private ImageView resetButton;

    private static final int MSG_ENABLE_RESET_EXIT = 1;
    private static final int MSG_ENABLE_START_EXIT = 2;
    private static final int MSG_RESERVED_3 = 3;
    /**
     * True only between a successful MediaRecorder.start() and stopRecording(). When it is false,
     * stopRecording skips the recorder teardown, so repeated stop calls from surfaceDestroyed, the
     * countdown finish and the reset button do not tear down twice.
     */
    private boolean recording;
    /**
     * Set once openCamera has started the preview; startRecording reopens the camera only while
     * this is false.
     */
    private boolean cameraPreviewing;
    /**
     * Chosen in configureCameraParameters and reused by prepareRecorder as the video size, so the
     * recorded frames match the preview size.
     */
    private Camera.Size previewSize;
    private Camera camera;
    private MediaRecorder mediaRecorder;

    /**
     * Releases any camera already held, then opens camera id 1 and starts its preview on
     * surfaceHolder. Camera.open throws a RuntimeException when the camera is busy or unavailable;
     * that case and a null result both show a toast and leave camera null, which callers check. An
     * IOException from setPreviewDisplay is only logged, and cameraPreviewing stays false.
     */
    private void openCamera() {
        if (null != camera) {
            releaseCamera();
        }
        try {
            camera = Camera.open(1);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, getString(R.string.cant_open_camera), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            configureCameraParameters();
            camera.startPreview();
            cameraPreviewing = true;
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    private void initViews() {
        surfaceView = findViewById(R.id.record_surfaceView);
        timeLeftText = findViewById(R.id.recorde_time_left);
        stopContentView = findViewById(R.id.stop_recorde_content);
        exitRecordButton = findViewById(R.id.recorde_exit);
        resetButton = findViewById(R.id.recorde_reset);
        startContentView = findViewById(R.id.start_recorde_content);
        startButton = findViewById(R.id.recorde_start);
        exitButton = findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        exitRecordButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // The camera is opened in surfaceCreated rather than here, because setPreviewDisplay needs
        // a surface that already exists.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(surfaceCallback);
    }
    private void closeAndFinish(){
        // finish() only schedules the close, so stopRecording still runs afterwards with the views
        // and the recorder intact.
        RecordVideoActivity.this.finish();
        stopRecording();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.logDebug(TAG, "surfaceChanged   w =" + width + " h ="
                    + height + "  mSurfaceView  w : " + surfaceView.getWidth() + " --mSurfaceView h: " + surfaceView.getHeight());
            if (surfaceHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            openCamera();
            AppLog.logDebug(TAG, "surfaceCreated");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Recording has to stop before releaseCamera, because the recorder is still using the
            // unlocked camera.
            stopRecording();
            releaseCamera();
            AppLog.logDebug(TAG, "surfaceDestroyed");
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exit) {
            RecordVideoActivity.this.finish();
        } else if (view.getId() == R.id.recorde_start) {
            startRecording();
        } else if (view.getId() == R.id.recorde_exit) {
            RecordVideoActivity.this.finish();
        } else if (view.getId() == R.id.recorde_reset) {
            // The reset button stops recording and closes the screen; the two exit buttons only
            // call finish().
            closeAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outputPath = getIntent().getStringExtra("auth_live_path");
        setContentView(R.layout.activity_record_live_video);
        hideTitleBar();
        setStatusBarStyle(false, Color.BLACK);
        initViews();
        // Counts down 7000 ms with a tick every 1000 ms, which is longer than the 6000 ms maximum
        // duration set in prepareRecorder, so the recorder reaches its own limit before onFinish
        // stops it.
        countDownTimer = new RecordCountDownTimer(7000, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending enable messages are dropped so that none reaches handleMessage after the
        // activity is destroyed.
        handler.removeMessages(MSG_ENABLE_START_EXIT);
        handler.removeMessages(MSG_ENABLE_RESET_EXIT);
        releaseCamera();
    }


    /**
     * Sets portrait orientation, rotates the display by 90 degrees and picks the smallest
     * supported preview size of at least 640x480. Because of the rotation, the surface gets width
     * and height swapped: a 640x480 preview is laid out 480 wide and 640 tall, while the camera
     * parameter keeps the sensor order. Nothing happens when no camera is open.
     */
    private void configureCameraParameters() {
        if (null != camera) {
            Camera.Parameters params = camera.getParameters();
            params.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
            previewSize = choosePreviewSize(params.getSupportedPreviewSizes(), 640, 480);
            AppLog.logDebug(TAG, "--h " + previewSize.height + "-- w " + previewSize.width);
            surfaceView.getHolder().setFixedSize(previewSize.height, previewSize.width);
            surfaceView.setAspectRatio(previewSize.height, previewSize.width);
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);
        }
    }

    /**
     * Only resets the recorder and leaves recording true, so a later stopRecording still runs its
     * teardown; stop() on the reset recorder then throws, and stopRecording catches that.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds a new recorder for the current camera, which must already be unlocked. MediaRecorder
     * requires this order: the sources before setOutputFormat, the encoders and encoding settings
     * after it, and all of these before prepare(), which startRecording calls.
     */
    private void prepareRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setOnErrorListener(errorListener);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioChannels(2);
        // Recording ends by itself after 6000 ms or at 1024 * 1024 * 9 / 10 = 943718 bytes
        // (integer division), whichever is reached first.
        mediaRecorder.setMaxDuration(6 * 1000);
        mediaRecorder.setMaxFileSize(1024 * 1024 * 9 / 10);
        // The 480p profile supplies only the frame rate here; both bit rates are set explicitly.
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        mediaRecorder.setAudioEncodingBitRate(44100);
        Log.d("add mProfile ", "  mProfile.videoFrameRate " + mProfile.videoFrameRate + "\n  mProfile.videoBitRate "
                + mProfile.videoBitRate + "\n  mProfile.videoCodec " + mProfile.videoCodec + "\n  mProfile.videoFrameHeight "
                + mProfile.videoFrameHeight + "\n  mProfile.videoFrameWidth " + mProfile.videoFrameWidth
                + "\n  mProfile.quality " + mProfile.quality + "\n  mProfile.duration " + mProfile.duration
                + "\n  mProfile.fileFormat " + mProfile.fileFormat);
        mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        // Stores a 270-degree rotation hint in the MP4 container; the frames themselves are not
        // rotated, and players apply the rotation on playback.
        mediaRecorder.setOrientationHint(270);
        mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
        mediaRecorder.setOutputFile(outputPath);
    }

    /**
     * Splits the sizes into those that meet both minimums and the rest. It returns the
     * smallest-area size of the first group, or the largest-area size of the rest if the first
     * group is empty. With 640x480: [320x240, 640x480, 1280x720] gives 640x480, and [320x240,
     * 176x144] gives 320x240. An empty list makes Collections.max throw NoSuchElementException.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int minWidth, int minHeight) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        // width decide to use the smallest size
        List<Camera.Size> bigEnough = new ArrayList<>();
        List<Camera.Size> smalleSize = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            AppLog.logDebug(TAG, "----" + sizes.get(i).height + "--" + sizes.get(i).width + "  " + minHeight + " " + minWidth);
            if (sizes.get(i).height >= minHeight && sizes.get(i).width >= minWidth) {
                bigEnough.add(sizes.get(i));
            } else {
                smalleSize.add(sizes.get(i));
            }
        }

        // Pick the smallest of those, assuming we found any
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new AreaComparator());
        } else {
            AppLog.logDebug(TAG, "Couldn't find any suitable video size");
            return Collections.max(smalleSize, new AreaComparator());
        }
    }

    /**
     * Orders sizes by pixel area. The products are computed as long so that large resolutions
     * cannot overflow int, and Long.signum reduces the difference to -1, 0 or 1.
     */
    static class AreaComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.signum((long)lhs.width * lhs.height -
                    (long) rhs.width * rhs.height);
        }
    }

    /**
     * Does nothing when no camera is held, so surfaceDestroyed and onDestroy can both call it in
     * either order.
     */
    private void releaseCamera() {
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startRecording() {
        // Reopens the camera if the preview never started; if opening fails, camera stays null and
        // the method returns.
        if (!cameraPreviewing) {
            openCamera();
        }
        if (camera == null) {
            return;
        }
        // The camera must be unlocked before prepareRecorder hands it to MediaRecorder.setCamera.
        camera.unlock();
        prepareRecorder();
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            countDownTimer.start();
            timeLeftText.setText("");
            startContentView.setVisibility(View.GONE);
            exitButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            stopContentView.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            exitRecordButton.setVisibility(View.VISIBLE);
            // The newly shown reset/exit pair starts disabled; the MSG_ENABLE_RESET_EXIT message,
            // sent 1000 ms later, re-enables it in handleMessage.
            exitRecordButton.setEnabled(false);
            resetButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(MSG_ENABLE_RESET_EXIT, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    public void stopRecording() {
        if (recording && mediaRecorder != null) {
            // The error listener and the preview surface are detached before stop(), so teardown
            // does not trigger the error listener's reset.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // MediaRecorder.stop() throws a RuntimeException when no valid data was recorded,
                // for example when it is stopped right after start; the exception is ignored so
                // teardown continues.
                mediaRecorder.stop();
            } catch (Exception e) {
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            recording = false;
            countDownTimer.cancel();
            timeLeftText.setText("");
            startContentView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            // The start/exit pair is shown disabled and is re-enabled when the
            // MSG_ENABLE_START_EXIT message sent below is handled.
            startButton.setEnabled(false);
            exitButton.setEnabled(false);
            stopContentView.setVisibility(View.GONE);
            resetButton.setVisibility(View.INVISIBLE);
            exitRecordButton.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(MSG_ENABLE_START_EXIT);
            // If recording stops within its first second, the delayed reset/exit message is still
            // pending; it is removed and those buttons are enabled directly.
            if (handler.hasMessages(MSG_ENABLE_RESET_EXIT)) {
                handler.removeMessages(MSG_ENABLE_RESET_EXIT);
                exitRecordButton.setEnabled(true);
                resetButton.setEnabled(true);
            }
        }
        // Runs even when nothing was recording, giving the camera back to this process after the
        // unlock in startRecording.
        camera.lock();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Handles only the two button-enable messages; any other message goes no further than
        // super.
        switch (msg.what) {
            case MSG_ENABLE_RESET_EXIT:
                resetButton.setEnabled(true);
                exitRecordButton.setEnabled(true);
                break;
            case MSG_ENABLE_START_EXIT:
                startButton.setEnabled(true);
                exitButton.setEnabled(true);
                break;
        }
    }

    /**
     * Drives the on-screen countdown and ends the recording with RESULT_OK when the time is up.
     */
    class RecordCountDownTimer extends CountDownTimer {

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            stopRecording();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppLog.logDebug(TAG, "time task start  " + millisUntilFinished);
            // Integer division shows whole seconds left; for example, 6500 ms shows 6.
            timeLeftText.setText(getString(R.string.record_left_time, (int) (millisUntilFinished / 1000)));
        }
    }
}
