/*
 * Records a short front-camera video to the path given in the auth_live_path extra. The preview
 * SurfaceHolder drives the camera: creating the surface opens the camera and starts a portrait
 * preview sized by chooseOptimalSize, and destroying the surface stops any recording. The start
 * button unlocks the camera, builds a MediaRecorder with prepareRecorder and starts a seven-second
 * countdown. stopRecording is reached from the reset button, a recorder error, the surface going
 * away or the end of the countdown; it tears the recorder down and swaps the control sets back.
 * Handler messages re-enable buttons after a delay, and only a countdown that runs out sets
 * RESULT_OK.
 */
package com.mibetro.smartmirror.ui.activity;

import android.app.Activity;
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

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.View.AutoFitSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordLiveVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RecordLiveVideoActivity.class.getSimpleName();
    /** enable the stop controls */
    private static final int MSG_HIDE_CONTROLS  = 1;
    private static final int MSG_UNUSED = 3;
    /** enable button */
    private static final int MSG_ENABLE_START = 2;


    private AutoFitSurfaceView previewView;

    private TextView timeLeftText;

    private View startContent;
    private ImageView exitButton;
    private ImageView startButton;

    private View stopContent;
    private ImageView stopExitButton;
    private ImageView resetButton;

    /**
     * Runs for 7000 ms with one tick per second; when it finishes, it ends the take and the
     * activity.
     */
    private RecordCountDownTimer countDownTimer;

    private SurfaceHolder surfaceHolder;

    /**
     * Created by prepareRecorder on each start, then released and set to null by stopRecording.
     */
    private MediaRecorder mediaRecorder;
    private String outputPath;
    /**
     * The open front camera, or null when opening failed or after releaseCamera.
     */
    private Camera camera;
    /**
     * Set once a preview has started; while it is false, startRecording tries to open the camera
     * again first.
     */
    private boolean previewStarted;
    /**
     * True from a successful start until stopRecording; it guards the recorder teardown there.
     */
    private boolean recording;
    /**
     * Chosen in configureCameraPreview and reused by prepareRecorder as the video size, so
     * recorded frames match the preview.
     */
    private Camera.Size previewSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder writes to this path, and a failed stop deletes the file there.
        outputPath = getIntent().getStringExtra("auth_live_path");
        setContentView(R.layout.sm_activity_record_live_video);
        hideTitleBar();
        setStatusBarStyle(false, Color.BLACK);
        bindViews();
        countDownTimer = new RecordCountDownTimer(7 * 1000, 1000);
    }

    private void bindViews() {
        previewView = (AutoFitSurfaceView) findViewById(R.id.record_surfaceView);

        timeLeftText = (TextView) findViewById(R.id.recorde_time_left);
        stopContent = findViewById(R.id.stop_recorde_content);
        stopExitButton = (ImageView) findViewById(R.id.recorde_exit);
        resetButton = (ImageView) findViewById(R.id.recorde_reset);

        startContent = findViewById(R.id.start_recorde_content);
        startButton = (ImageView) findViewById(R.id.recorde_start);
        exitButton = (ImageView) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopExitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        surfaceHolder = previewView.getHolder();
        // deprecated setting
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(surfaceCallback);
    }

    private void exitAndStop() {
        finish();
        stopRecording();
    }

    /**
     * Any camera already held is released first, so reopening never holds two. On success the
     * preview is attached to the holder, configured and started. On failure a toast is shown and
     * previewStarted stays false, so the next press of start retries.
     */
    private void openCamera() {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            // A camera that is busy in another app or unavailable throws rather than returning null.
            Log.d(TAG, "Error opening camera: " + e.getMessage());
        }
        if (camera == null) {
            Toast.makeText(this, getString(R.string.sm_cant_opencamera), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            configureCameraPreview();
            camera.startPreview();
            previewStarted = true;
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Sets the camera up for portrait: the display is rotated 90 degrees, a preview size of at
     * least 640x480 is picked, and the view is given the rotated dimensions.
     */
    private void configureCameraPreview() {
        if (camera != null) {
            Camera.Parameters camParams = camera.getParameters();
            camParams.set("orientation", "portrait");
            camera.setDisplayOrientation(90);

            List<Camera.Size> pictureSizes = camParams.getSupportedPreviewSizes();
            // 640 is the minimum width and 480 the minimum height passed to chooseOptimalSize.
            previewSize = chooseOptimalSize(pictureSizes, 640, 480);

            AppLog.logDebug(TAG, "--h " + previewSize.height + "-- w " + previewSize.width);

            // Width and height are swapped for the portrait display
            previewView.getHolder().setFixedSize(previewSize.height, previewSize.width);
            // For a 640x480 preview, the view is asked for a 480:640 ratio, so it is laid out
            // taller than it is wide.
            previewView.setAspectRatio(previewSize.height, previewSize.width);

            camParams.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(camParams);
        }
    }

    /**
     * Orders sizes by pixel count. The products are computed as long so large sizes cannot
     * overflow int, and Long.signum reduces the difference to -1, 0 or 1. For example, 1280x720
     * (921600) against 640x480 (307200) gives 1.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }

    /**
     * Picks the smallest size of at least width x height, else the largest smaller one.
     */
    private static Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height) {

        List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
        List<Camera.Size> notBigEnough = new ArrayList<Camera.Size>();

        for (int i = 0; i < choices.size(); i++) {
            AppLog.logDebug(TAG, "----" + choices.get(i).height + "--" + choices.get(i).width + "  " + height + " " + width);

            // A size qualifies only when both sides reach the request; 800x400 against 640x480
            // fails on height and goes to notBigEnough.
            if (choices.get(i).height >= height && choices.get(i).width >= width) {
                bigEnough.add(choices.get(i));
            } else {
                notBigEnough.add(choices.get(i));
            }
        }
        // Example: from 1280x720, 640x480 and 320x240 with a 640x480 request, the first two
        // qualify and the smaller, 640x480, is returned. If only 352x288 and 320x240 were offered,
        // none qualifies and the larger, 352x288, is returned. An empty list makes Collections.max
        // throw NoSuchElementException.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new SizeComparator());
        } else {
            AppLog.logDebug(TAG, "Couldn't find any suitable video size");
            return Collections.max(notBigEnough, new SizeComparator());
        }
    }

    /**
     * Attached to each recorder in prepareRecorder; stopRecording removes it before calling stop.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder recorder, int i, int i1) {
            // A recorder error resets the recorder and ends the take: the countdown stops and the
            // start controls come back for a new one.
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopRecording();

        }
    };

    /**
     * The camera needs an existing surface to show its preview, so it is opened only from
     * surfaceCreated.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            AppLog.logDebug(TAG, "surfaceChanged " + "  w =" + w + " h =" + h + "  mSurfaceView  w : " + previewView.getWidth() + " --mSurfaceView h: " + previewView.getHeight());

            // Size changes reconfigure nothing; this method only logs and returns.
            if (surfaceHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            openCamera();
            // The Surface has been created, now tell the camera where to draw the preview.
            AppLog.logDebug(TAG, "surfaceCreated");
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // surface will be destroyed when we return, so stop the recording.
            stopRecording();

            AppLog.logDebug(TAG, "surfaceDestroyed");
        }
    };


    /**
     * Builds a recorder fed by the camera that startRecording has just unlocked. MediaRecorder
     * requires this order: sources before setOutputFormat, then encoders and encoding settings,
     * and setOutputFile before the prepare call made in startRecording.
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
        // The recorder itself caps a take at 6000 ms and at 943718 bytes.
        mediaRecorder.setMaxDuration(6000);
        mediaRecorder.setMaxFileSize(943718);
        // Only the frame rate is taken from the 480p camcorder profile; its other values are only
        // logged.
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        mediaRecorder.setAudioEncodingBitRate(44100);
        Log.d("add mProfile ", "" +
                "  mProfile.videoFrameRate " + mProfile.videoFrameRate +
                "\n  mProfile.videoBitRate " + mProfile.videoBitRate +
                "\n  mProfile.videoCodec " + mProfile.videoCodec +
                "\n  mProfile.videoFrameHeight " + mProfile.videoFrameHeight +
                "\n  mProfile.videoFrameWidth " + mProfile.videoFrameWidth +
                "\n  mProfile.quality " + mProfile.quality +
                "\n  mProfile.duration " + mProfile.duration +
                "\n  mProfile.fileFormat " + mProfile.fileFormat +
                "");
        mediaRecorder.setVideoEncodingBitRate(1048576);
        mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        // Tells players to rotate the video by 270 degrees, matching the portrait front-camera
        // preview.
        mediaRecorder.setOrientationHint(270);
        // Uses previewSize, so configureCameraPreview must already have run for this camera.
        mediaRecorder.setVideoSize(previewSize.width, previewSize.height);

        mediaRecorder.setOutputFile(outputPath);
    }

    /**
     * Clears the preview callback and stops the preview before release. Afterwards camera is null,
     * so openCamera and stopRecording skip it.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Retries the camera if no preview ever started, then hands the camera to a new recorder. If
     * prepare throws an IOException, nothing switches: the start controls stay and the countdown
     * does not begin.
     */
    public void startRecording() {
        if (!previewStarted) {
            // Open camera if previous failed
            openCamera();
        }
        if (camera == null) {
            return;
        }
        // Unlock the camera. This MUST be done, since MediaRecorder will be
        // used for recording.
        camera.unlock();
        prepareRecorder();

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            countDownTimer.start();
            // Left blank until the countdown's tick fills it in.
            timeLeftText.setText("");
            startContent.setVisibility(View.GONE);
            exitButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);

            stopContent.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            stopExitButton.setVisibility(View.VISIBLE);
            // The stop-side buttons stay disabled for the first second. MSG_HIDE_CONTROLS, posted
            // below, enables them, and stopRecording enables them directly if it runs sooner.
            stopExitButton.setEnabled(false);
            resetButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The teardown runs only while a take is recording; later calls from reset, errors, the
     * surface callback or the countdown find recording false and skip it.
     */
    public void stopRecording() {
        if (recording && mediaRecorder != null) {
            // Detached first, so an error raised while stopping does not re-enter stopRecording
            // through errorListener.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                // A failed stop leaves no playable video, so its unfinished file is deleted.
                new File(outputPath).delete();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            recording = false;
            countDownTimer.cancel();
            timeLeftText.setText("");
            startContent.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            // Start and exit come back disabled; MSG_ENABLE_START, sent just below, enables them
            // the next time the handler runs.
            startButton.setEnabled(false);
            exitButton.setEnabled(false);
            stopContent.setVisibility(View.GONE);
            resetButton.setVisibility(View.INVISIBLE);
            stopExitButton.setVisibility(View.INVISIBLE);

            handler.sendEmptyMessage(MSG_ENABLE_START);
            // A stop within the first second finds the enabling message still queued; it is
            // removed and the stop-side buttons are enabled here instead.
            if (handler.hasMessages(MSG_HIDE_CONTROLS)) {
                handler.removeMessages(MSG_HIDE_CONTROLS);
                stopExitButton.setEnabled(true);
                resetButton.setEnabled(true);
            }

        }
        // The camera is locked again even when nothing was recording, if it could be opened.
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void onClick(View v) {
        // Both exit buttons only call finish; a running take is stopped by surfaceDestroyed once
        // the surface goes away.
        if (v.getId() == R.id.exit) {
            finish();
        } else if (v.getId() == R.id.recorde_start) {
            startRecording();
        } else if (v.getId() == R.id.recorde_exit) {
            finish();
        } else if (v.getId() == R.id.recorde_reset) {
            // Reset stops the take, cancels the countdown and brings back the start controls for a
            // new recording.
            stopRecording();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending button messages are dropped so none of them reaches the views of a finished
        // activity; the camera is then released.
        handler.removeMessages(MSG_ENABLE_START);
        handler.removeMessages(MSG_HIDE_CONTROLS);
        releaseCamera();
    }

    /**
     * An inner class, because it calls the activity's stopRecording, setResult, finish and views.
     */
    class RecordCountDownTimer extends CountDownTimer {
        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reaching the full countdown gives RESULT_OK; a take whose stop failed has left no
            // file, and the caller hands on only a file that is there.
            stopRecording();
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppLog.logDebug(TAG, "time task start  "  + millisUntilFinished);
            // Shows whole seconds left, rounded down: 5400 ms left shows 5.
            timeLeftText.setText(getString(R.string.sm_recorde_left_time, (int)(millisUntilFinished / 1000)));
        }
    }

    /**
     * Receives the messages posted to handler. MSG_ENABLE_START falls through into default, which
     * only breaks.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_HIDE_CONTROLS:
                resetButton.setEnabled(true);
                stopExitButton.setEnabled(true);
                break;
            case MSG_ENABLE_START:
                startButton.setEnabled(true);
                exitButton.setEnabled(true);
            default:
                break;
        }
    }
}
