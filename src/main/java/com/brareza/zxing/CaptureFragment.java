/*
 * Hosts a ZXing barcode-scanning camera preview inside a Fragment and passes decoded text, camera
 * errors and decode errors to a ScanCallback2. On creation it locks the activity to the device's
 * natural orientation and stores the screen size in static fields. onCreateView then sets up the
 * camera manager, the views, the inactivity timer and a connectivity receiver. Each resume opens
 * the camera once the preview surface exists, either at once or from surfaceCreated, and builds a
 * CaptureActivityHandler; each pause or loss of connectivity quits that handler and closes the
 * driver. An inner OrientationEventListener snaps sensor angles to right angles and resets the
 * camera display orientation when the angle changes.
 */
package com.brareza.zxing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.brareza.zxing.camera.CameraManager;
import com.brareza.zxing.decoding.CaptureActivityHandler;
import com.brareza.zxing.decoding.InactivityTimer;
import com.brareza.zxing.util.DeviceUtils;
import com.brareza.zxing.util.Logger2;
import com.brareza.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Implements SurfaceHolder.Callback so the preview SurfaceView reports its surface to this
 * fragment; hasSurface records whether that surface currently exists.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback {

    // 震动时间
    private static final long VIBRATE_DURATION = 200;
    // 音效
    private static final float BEEP_VOLUME = 0.10f;

    public static final String TAG = CaptureFragment.class.getSimpleName();
    /**
     * Static, so the value set in initScreenMetrics can be read without a fragment instance;
     * OrientationListener also uses it to choose its landscape or portrait branch.
     */
    public static boolean isLandscape = false;
    /**
     * Set by initScreenMetrics in the orientation that isLandscape names, which need not match the
     * current display configuration; reset to 0 before each computation.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static int screenDensity = 0;
    private ConnectivityManager connectivityManager;
    private Vector<BarcodeFormat> decodeFormats;
    private boolean hasSurface = false;
    private InactivityTimer inactivityTimer;
    private boolean playBeep = false;
    private boolean vibrateEnabled = false;
    /**
     * Non-null only from a successful initCamera until the next pauseCamera; getHandler and
     * restartPreviewDelayed see null outside that span.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Framing rectangle read in initCameraManager; bindViews sizes the corner overlay from it, so
     * it must be set before the views are bound.
     */
    private Rect cropRect;
    private MediaPlayer mediaPlayer;
    private String characterSet;
    private NetworkInfo networkInfo;
    private ViewfinderView viewfinderView;
    private View viewfinderViewBlock;
    private TextView noInternetTextView;
    private FrameLayout cornerBlueLayout;
    private View rootView;
    private TextView scanInfoView;
    private String infoText;
    private ScanCallback2 resultCallback;

    private String resultText;
    /**
     * Rewinds the player to position 0 after each playback finishes, so the next start plays from
     * the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    private OrientationListener orientationListener;
    private int currentOrientation = 0;
    /**
     * Last snapped angle that OrientationListener acted on; it starts at 0, so a first reading
     * that snaps to 0 triggers no camera change.
     */
    private int lastOrientation = 0;
    /**
     * On each connectivity broadcast, refreshes networkInfo and then shows or hides the offline
     * text and starts or stops the camera to match.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateNetworkInfo();
                handleNetworkState();
            }
        }
    };

    /**
     * A null NetworkInfo, which getActiveNetworkInfo returns when no network is active, counts as
     * unavailable.
     */
    private void handleNetworkState() {
        if (networkInfo != null && networkInfo.isAvailable()) {
            onNetworkAvailable();
        } else {
            onNetworkUnavailable();
        }
    }


    private void initCameraManager() {
        // 初始化相机管理器 跟camera有关的所有操作
        CameraManager.init(getActivity().getApplicationContext());
        cropRect = CameraManager.get().getFramingRect();
    }

    private void updateNetworkInfo() {
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    private void initInactivityTimer() {
        // hasSurface is cleared because the view was just inflated, so surfaceCreated must fire
        // before resumeCamera can open the camera directly.
        inactivityTimer = new InactivityTimer(getActivity());
        hasSurface = false;
    }

    /**
     * Does nothing until resumeCamera has set vibrateEnabled; this class never sets it back to
     * false.
     */
    private void vibrateIfEnabled() {
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered from onCreateView and unregistered only in onDestroy, so broadcasts also
        // arrive while the fragment is paused; the isResumed check in onNetworkAvailable keeps the
        // camera closed in that case.
        getActivity().registerReceiver(networkStateReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (networkStateReceiver != null) {
            getActivity().unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * Reads the orientation that applyOrientation has just requested, comparing against the sensor
     * variant when DeviceUtils.useSensorOrientation() holds and against the fixed variant
     * otherwise, the same choice applyOrientation made.
     */
    private void initScreenMetrics() {
        if (DeviceUtils.useSensorOrientation()) {
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                Logger2.log("====CaptureActicity=======isLandSpace=true===");
                isLandscape = true;
            } else {
                Logger2.log("====CaptureActicity=======isLandSpace=false===");
                isLandscape = false;
            }
        } else {
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                Logger2.log("====CaptureActicity=======isLandSpace=true===");
                isLandscape = true;
            } else {
                Logger2.log("====CaptureActicity=======isLandSpace=false===");
                isLandscape = false;
            }
        }


        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // Without rotation support orientationListener stays null, and every enable and disable
        // call checks for that.
        if (DeviceUtils.isRotationEnabled(getContext())) {
            orientationListener = new OrientationListener(getActivity());
        }

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = 0;
        screenWidth = 0;
        // With rotation enabled, the pair is swapped whenever the current configuration disagrees
        // with isLandscape: a portrait request on a landscape display with widthPixels 2340 and
        // heightPixels 1080 gives screenWidth 1080 and screenHeight 2340.
        if (DeviceUtils.isRotationEnabled(getContext())) {
            if (!isLandscape) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                } else {
                    screenHeight = dm.widthPixels;
                    screenWidth = dm.heightPixels;
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenHeight = dm.widthPixels;
                    screenWidth = dm.heightPixels;
                } else {
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                }
            }
        } else {
            // Without rotation support, the landscape case always swaps: widthPixels 2340 and
            // heightPixels 1080 give screenHeight 2340 and screenWidth 1080, whatever the
            // configuration.
            if (isLandscape) {
                screenHeight = dm.widthPixels;
                screenWidth = dm.heightPixels;
            } else {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        }

        screenDensity = dm.densityDpi;
        Logger2.log("=====宽====Wt:====" + screenWidth + ",=====高=====ht:===" + screenHeight);
        Logger2.log("=======dm.widthPixels:====" + dm.widthPixels + ",====dm.heightPixels===" + dm.heightPixels);
    }

    private void onNetworkAvailable() {
        if (noInternetTextView != null) {
            noInternetTextView.setVisibility(View.GONE);
        }
        // While paused the listener and the camera stay off; onResume turns them on again.
        if (!isResumed()) {
            return;
        }

        if (orientationListener != null) {
            orientationListener.enable();
        }

        resumeCamera();
    }

    /**
     * Also called from surfaceCreated when DeviceUtils reports no network, so a camera opened
     * there is closed again right away.
     */
    private void onNetworkUnavailable() {
        if (noInternetTextView != null) {
            noInternetTextView.setVisibility(View.VISIBLE);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        pauseCamera();
    }

    /**
     * Quits the decode handler before closing the driver, and nulls it so the next initCamera
     * builds a new handler.
     */
    private void pauseCamera() {
        Logger2.log(TAG, "#onPause#");
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Opens the camera only if the surface already exists; otherwise the opening waits for
     * surfaceCreated. In both cases it then resets the decode settings and the beep and vibrate
     * flags.
     */
    private void resumeCamera() {
        Logger2.log(TAG, "#doResume#");
        SurfaceView view = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder holder = view.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // The registered callback makes surfaceCreated run initCamera once the surface
            // appears.
            holder.addCallback(this);
            // The platform has ignored this type since API 11, where it is set automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Nothing in this class assigns these a non-null value, so every CaptureActivityHandler is
        // built with null formats and a null character set.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        // Beeping is allowed only in normal ringer mode; silent and vibrate modes turn playBeep
        // off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        onResumeComplete();

        vibrateEnabled = true;

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // applyOrientation must come first because initScreenMetrics reads the requested
        // orientation that it sets.
        applyOrientation(getActivity());
        initScreenMetrics();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.capture, container, false);

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger2.log(TAG, "onDestroy");
        // Releases the timer and receiver that setupViews created in onCreateView.
        inactivityTimer.shutdown();
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger2.log(TAG, "onPause:handler:" + captureHandler);
        super.onPause();
        // The listener is disabled before the camera closes, so rotation callbacks stop restarting
        // the preview.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        pauseCamera();
    }

    @Override
    public void onResume() {
        Logger2.log(TAG, "onResume:hasSurface:" + hasSurface);
        super.onResume();


        // Mirrors onPause: the listener is enabled first, then the camera opens now or once the
        // surface exists.
        if (orientationListener != null) {
            orientationListener.enable();
        }

        resumeCamera();
    }

    @Override
    public void onStop() {
        Logger2.log(TAG, "onStop");
        super.onStop();
    }

    /**
     * Forwards to ViewfinderView.drawViewfinder on the view bound in bindViews.
     */
    public void clearViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int paramInt1,
                               int paramInt2, int paramInt3) {
        Logger2.log(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.log(TAG, "surfaceCreated:hasSurface:" + hasSurface);
        // The flag stops a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            onNetworkUnavailable();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.log(TAG, "surfaceDestroyed");
        // Cleared so the next resumeCamera registers the callback and waits for a new surface
        // instead of opening the camera on a dead one.
        hasSurface = false;
    }

    /**
     * Returns null while paused, while the camera is not open, or when building the handler
     * failed.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * 设置扫码区域底部文字
     */
    public void setInfoText(String infoText) {
        // The text is stored as well as shown, so if the views don't exist yet bindViews applies
        // it later.
        this.infoText = infoText;
        if (scanInfoView != null) {
            scanInfoView.setText(this.infoText);
            scanInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定控件
     *
     */
    private void bindViews(View rootView) {
        viewfinderView = (ViewfinderView) rootView
                .findViewById(R.id.viewfinder_view);
        viewfinderViewBlock = (View) rootView
                .findViewById(R.id.viewfinder_view_block);
        noInternetTextView = (TextView) rootView
                .findViewById(R.id.no_internet_tv);
        cornerBlueLayout = (FrameLayout) rootView
                .findViewById(R.id.corner_blue);

        scanInfoView = (TextView) rootView.findViewById(R.id.scan_info);

        // The corner frame reaches 16 pixels past the crop rectangle and is padded 16 pixels
        // outside it, with its height taken as top plus the rectangle's width. For left 100, top
        // 200 and right 500 this gives a layout of 516 by 616 with padding 84 left and 184 top.
        int width = cropRect.right + 16;
        int height = cropRect.top + (cropRect.right - cropRect.left) + 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        cornerBlueLayout.setLayoutParams(params);
        cornerBlueLayout.setPadding(cropRect.left - 16, cropRect.top - 16, 0, 0);
        Logger2.log("==rect=右侧===" + cropRect.right + "==rect=左侧===" + cropRect.left
                + "==rect=顶部===" + cropRect.top + "==rect=底部===" + cropRect.bottom);
        if (!TextUtils.isEmpty(infoText)) {
            scanInfoView.setText(infoText);
            scanInfoView.setVisibility(View.VISIBLE);
        }
    }

    public void setResultCallback(ScanCallback2 resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Posts restart_preview to the decode handler after delaytime milliseconds; when no handler
     * exists the request is dropped.
     */
    public void restartPreviewDelayed(long delaytime) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,
                    delaytime);
        }
    }

    /**
     * The camera manager must be initialised before bindViews, which reads cropRect.
     */
    private void setupViews(View rootView) {
        initCameraManager();
        bindViews(rootView);
        initInactivityTimer();
        registerNetworkReceiver();
    }

    /**
     * 打开相机
     */
    private void initCamera(SurfaceHolder holder) {
        Logger2.log(TAG, "initCamera:handler:" + captureHandler);
        // Any exception from openDriver, checked or runtime, is reported through onCameraError and
        // finishes the host activity; the return skips building a decode handler.
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException e) {
            if (resultCallback != null) {
                resultCallback.onCameraError(e);
            }
            getActivity().finish();
            return;
        } catch (RuntimeException e) {
            if (resultCallback != null) {
                resultCallback.onCameraError(e);
            }
            getActivity().finish();
            return;
        } catch (Exception e) {
            if (resultCallback != null) {
                resultCallback.onCameraError(e);
            }
            getActivity().finish();
            return;
        }

        // A handler is built only when none exists; if its construction throws, the error goes to
        // onDecodeError and captureHandler stays null.
        if (captureHandler == null) {
            try {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            } catch (Exception e) {
                if (resultCallback != null) {
                    resultCallback.onDecodeError(e);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析结果
     */
    public void handleDecode(Result result, Bitmap barcode) {
        Logger2.log(TAG, "handleDecode");
        // Each decode counts as activity for the inactivity timer and vibrates once vibrateEnabled
        // is set.
        inactivityTimer.onActivity();
        vibrateIfEnabled();
        // A null result leaves resultText unchanged, so the callback receives the previous text,
        // or null if nothing was decoded before.
        if (result != null) {
            resultText = result.getText();
        }
        Logger2.log(TAG, "PRCode##url:" + resultText);
        if (resultCallback != null) {
            resultCallback.onResult(resultText, barcode);
        }
    }

    private void onResumeComplete() {

    }

    /**
     * Locks the activity to the orientation that getScreenOrientation reports, using the sensor
     * variant when DeviceUtils.useSensorOrientation() holds.
     */
    public void applyOrientation(Activity context) {
        int orientation = getScreenOrientation(context);
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if (DeviceUtils.useSensorOrientation()) {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (DeviceUtils.useSensorOrientation()) {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
    }

    /**
     * Reports the device's natural orientation rather than the current one. A phone turned
     * sideways has rotation 90 with a landscape configuration and gives PORTRAIT. A device showing
     * landscape at rotation 0 gives LANDSCAPE.
     */
    public int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }

    }


    /**
     * Created only when rotation is enabled; onResume and onPause enable and disable it, and so do
     * the network handlers.
     */
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Nothing changes for an unknown angle, including currentOrientation.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return; // 手机平放时，检测不到有效的角度
            }
            // 只检测是否有四个角度的改变
            if (orientation > 350 || orientation < 10) { // 0度
                orientation = 0;
            } else if (orientation > 80 && orientation < 100) { // 90度
                orientation = 90;
            } else if (orientation > 170 && orientation < 190) { // 180度
                orientation = 180;
            } else if (orientation > 260 && orientation < 280) { // 270度
                orientation = 270;
            } else {
                return;
            }

            currentOrientation = orientation;
            if (currentOrientation != lastOrientation) {
                Logger2.log("===被旋转了=====" + currentOrientation);
                if (CameraManager.getCamera() != null) {
                    // The preview is stopped before setDisplayOrientation and started again after
                    // the branches below, even when no branch changes the orientation.
                    CameraManager.getCamera().stopPreview();
                    // Landscape: from 180, a quarter turn to 90 or 270 sets 180 and a turn to 0
                    // passes 0 through. From 0, 90 or 270, a change to 90 or 270 sets 0 and a
                    // change to 0 or 180 passes that angle through.
                    if (isLandscape) {
                        if (lastOrientation == 180) {
                            if (lastOrientation - currentOrientation == 90 ||
                                    currentOrientation - lastOrientation == 90) {
                                CameraManager.getCamera().setDisplayOrientation(180);
                            } else {
                                CameraManager.getCamera().setDisplayOrientation(currentOrientation);
                            }

                        } else {
                            if (currentOrientation == 270) {
                                CameraManager.getCamera().setDisplayOrientation(0);
                            } else if (currentOrientation == 90) {
                                CameraManager.getCamera().setDisplayOrientation(0);
                            } else {
                                CameraManager.getCamera().setDisplayOrientation(currentOrientation);
                            }


                        }
                    } else {
                        // Portrait: from 90 or 270, a move to 0 sets 90 (90−0 is 90, 270−0 is 270)
                        // and a move to 180 sets 270. From 180, a move to 90 or 270 sets 270. From
                        // 0, a move to 90 or 270 sets 90 and a move to 180 sets 0. Any other move
                        // leaves the orientation as it was.
                        if (lastOrientation == 90 || lastOrientation == 270) {
                            if (currentOrientation == 0) {
                                if (lastOrientation - currentOrientation == 90 ||
                                        lastOrientation - currentOrientation == 270) {
                                    CameraManager.getCamera().setDisplayOrientation(90);
                                }

                            } else {
                                if (currentOrientation == 180) {
                                    CameraManager.getCamera().setDisplayOrientation(270);
                                }
                            }
                        } else {
                            if (lastOrientation == 180) {
                                if (currentOrientation == 90 || currentOrientation == 270) {
                                    CameraManager.getCamera().setDisplayOrientation(270);
                                }
                            } else {
                                if (currentOrientation == 270) {
                                    CameraManager.getCamera().setDisplayOrientation(90);
                                } else {
                                    if (currentOrientation == 90) {
                                        CameraManager.getCamera().setDisplayOrientation(90);
                                    } else {
                                        if (currentOrientation == 180 || currentOrientation == 0) {
                                            CameraManager.getCamera().setDisplayOrientation(0);
                                        } else {
                                            CameraManager.getCamera().setDisplayOrientation(currentOrientation);
                                        }

                                    }
                                }
                            }
                        }
                    }
                    CameraManager.getCamera().startPreview();
                }
                // Updated even when no camera is open, so later changes are measured from the
                // latest snapped angle.
                lastOrientation = currentOrientation;
            }
            Logger2.log("===onOrientationChanged:===" + orientation);
            Logger2.log("===tempOrientation:===" + lastOrientation);
            Logger2.log("===当前旋转角度====currentOrientation:===" + currentOrientation);
        }
    }
}
