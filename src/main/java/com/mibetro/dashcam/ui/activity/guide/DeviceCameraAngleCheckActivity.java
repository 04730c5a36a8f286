/*
 * Runs the camera checks this guide step needs before it shows a live preview for aiming the
 * camera. The stages are: wait for the camera to start, fetch the live stream address, read the
 * record mode and switch it to video mode if needed, then play the stream. Each stage is
 * asynchronous, makes at most three attempts, and starts the next stage from its success callback.
 * currentState holds the stage in progress, and every callback drops its answer unless the
 * activity is resumed and the state still matches, so late or stale answers cannot move the flow.
 * The stream address and record mode live in static fields of MainLoadPresenterImpl, which the
 * other guide steps also read.
 */
package com.mibetro.dashcam.ui.activity.guide;

import androidx.lifecycle.Lifecycle;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.config.DeviceHost;
import com.mibetro.dashcam.data.CameraStateChecker;
import com.mibetro.dashcam.interactor.cardv.GetRecordStatusTask;
import com.mibetro.dashcam.interactor.cardv.GetStreamUrlTask;
import com.mibetro.dashcam.interactor.cardv.SetRecordModeTask;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.base.callback.BiCallback;
import com.mibetro.midrive.base.service.callback.ApiCallback;
import com.mibetro.midrive.base.utils.LogUtil;
import com.mibetro.midrive.viewer.VideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.mibetro.midrive.viewer.VideoPlayerHost;

public class DeviceCameraAngleCheckActivity extends GuideBaseActivity implements VideoPlayerHost {
    /**
     * Key for both the intent extra and the saved state. When it is absent, completeOnNext
     * defaults to true, and DeviceGuideFifthActivity relies on that because it sends no extra.
     */
    public static final String EXTRA_FLAG = "extra_flag";
    private static final int MSG_RETRY = 1;
    /**
     * Sent by applyRecordStatus when the mode is still not video; handleMessage maps it, like
     * MSG_RETRY, to STATE_SWITCH_ERROR.
     */
    private static final int MSG_FAILED = MSG_RETRY + 1;
    /**
     * The states are consecutive ints: STARTING is 0 and each following one adds 1, so READY is 8
     * and STATE_MAX is 9. STATE_NONE means no check has run yet.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_STARTING = 0; // 相机启动中
    public static final int STATE_ERROR = STATE_STARTING + 1; // 相机启动失败
    public static final int STATE_CHECKING_LIVE = STATE_ERROR + 1; // 检测数据流中
    public static final int STATE_LIVE_ERROR = STATE_CHECKING_LIVE + 1; // 检测数据流失败
    public static final int STATE_CHECKING_MODE = STATE_LIVE_ERROR + 1; // 检测工作模式中
    public static final int STATE_MODE_ERROR = STATE_CHECKING_MODE + 1; // 检测工作模式失败
    public static final int STATE_SWITCHING_VIDEO = STATE_MODE_ERROR + 1; // 切换至行车模式中
    public static final int STATE_SWITCH_ERROR = STATE_SWITCHING_VIDEO + 1; // 切换至行车模式失败
    public static final int STATE_READY = STATE_SWITCH_ERROR + 1; // 相机启动成功
    public static final int STATE_MAX = STATE_READY + 1;
    private static final String TAG = DeviceCameraAngleCheckActivity.class.getSimpleName();

    /**
     * Stage in progress, written only by updateStateInfo; every async callback compares it with
     * its own stage before acting.
     */
    private int currentState = STATE_NONE;
    private TextView nextButton;
    /**
     * When true, Next goes on to DeviceGuideComplete and errors offer a skip. When false, Next
     * closes this step and errors offer a retry instead.
     */
    private boolean completeOnNext;
    private TextView titleText;
    private TextView infoText;
    private VideoPlayer videoPlayer;
    private VideoPreviewContainer videoPreviewContainer;
    private ImageView checkLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_six);

        setTitle(R.string.dc_70mai_device_guide_step_six_title);

        if (savedInstanceState != null) {
            // The restored value wins over the intent, so a recreated activity keeps the same
            // behaviour.
            completeOnNext = savedInstanceState.getBoolean(EXTRA_FLAG, true);
        } else {
            completeOnNext = getIntent().getBooleanExtra(EXTRA_FLAG, true);
        }

        // Created before initViews because showPreview needs the player.
        videoPlayer = VideoPlayerFactory.create();
        videoPlayer.setVideoPalyerActivity(this);

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FLAG, completeOnNext);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.text1);
        infoText = (TextView) findViewById(R.id.info_2);
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeOnNext) {
                    startActivity(createIntent(DeviceGuideComplete.class));
                } else {
                    finish();
                }
            }
        });

        videoPreviewContainer = (VideoPreviewContainer) findViewById(R.id.video_preview_container);
        videoPreviewContainer.showPreview(this, videoPlayer);
        checkLine = (ImageView) findViewById(R.id.check_line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than called directly because the androidx lifecycle only reports RESUMED
        // after onResume returns. A direct call would stop at the RESUMED guard in each stage.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkCameraStatus();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
    }

    private void checkCameraStatus() {
        // Skips stages that are already done. With no cached stream address, the flow starts at
        // the stream fetch. With an address but a non-video mode, it starts at the record status
        // check. Otherwise it plays at once. waitForCameraState is never reached from here, only
        // from a retry after STATE_ERROR.
        if (TextUtils.isEmpty(MainLoadPresenterImpl.liveUrl)) {
            checkLiveStream(0);
        } else if (!MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
            checkRecordStatus(0);
        } else {
            // 已有数据流地址且处于行车模式，直接播放预览
            videoPreviewContainer.hideStatusPanel();
            if (videoPlayer != null) {
                videoPlayer.setMediaUrl(MainLoadPresenterImpl.liveUrl);
                videoPlayer.load();
                videoPlayer.showController(false);
            }
            // This path enables Next without calling updateStateInfo, so currentState keeps its
            // earlier value.
            nextButton.setEnabled(true);
        }
    }

    /***
     * 检测启动状态，获取状态值
     * @param attempts 尝试次数
     */
    private void waitForCameraState(final int attempts) {
        // Ends the chain once the activity is no longer resumed, so pending delayed retries stop
        // quietly; the next onResume starts a fresh check.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        // attempts counts from 0, so checks run at 0, 1 and 2 before the call with 3 shows the
        // error. A retry from showErrorState starts at 2, which gives exactly one more check.
        if (attempts >= 3) {
            updateStateInfo(STATE_ERROR, 0);
        } else {
            updateStateInfo(STATE_STARTING, 0);
            CameraStateChecker.getInstance(this).check(new BiCallback<Boolean, Integer>() {
                @Override
                public void accept(Boolean cameraStart, Integer param) throws Exception {
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    if (currentState != STATE_STARTING) {
                        return;
                    }
                    // A started camera hands over to the stream fetch with a fresh count of 0;
                    // otherwise the camera is polled again after 400 ms.
                    if (cameraStart) {
                        checkLiveStream(0);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waitForCameraState(attempts + 1);
                            }
                        }, 400);
                    }
                }
            });
        }
    }

    /**
     * 拉取数据流
     *
     * @param attempts 尝试次数
     */
    public void checkLiveStream(final int attempts) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (attempts >= 3) {
            // 尝试次数耗尽
            updateStateInfo(STATE_LIVE_ERROR, 0);
        } else {
            updateStateInfo(STATE_CHECKING_LIVE, 0);
            // Read once before the request, so the URL built in the callback uses the same host as
            // the request.
            final String ipAddress = DeviceHost.getAddress(this);
            final GetStreamUrlTask getStreamUrlTask = new GetStreamUrlTask(this,
                    new ApiCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer cgiMode) {
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                return;
                            }
                            if (currentState != STATE_CHECKING_LIVE) {
                                return;
                            }
                            // MJPEG is the default. cgiMode 1 to 4 replaces it with an RTSP path;
                            // any other number keeps it.
                            // A null mode counts as a failed attempt, the same as onError.
                            if (cgiMode != null) {
                                // The address goes into the shared static field before the mode
                                // check, so a later onResume skips the fetch even if the mode
                                // check fails. For example, cgiMode 2 ends as the rtsp address
                                // ending in /liveRTSP/v1, while cgiMode 7 keeps the MJPEG address.
                                MainLoadPresenterImpl.liveUrl = "http://" + ipAddress
                                        + "/cgi-bin/liveMJPEG";
                                try {
                                    switch (cgiMode) {
                                        case 1:
                                            MainLoadPresenterImpl.liveUrl = "rtsp://"
                                                    + ipAddress + "/liveRTSP/av1";
                                            break;
                                        case 2:
                                            MainLoadPresenterImpl.liveUrl = "rtsp://"
                                                    + ipAddress + "/liveRTSP/v1";
                                            break;
                                        case 3:
                                            MainLoadPresenterImpl.liveUrl = "rtsp://"
                                                    + ipAddress + "/liveRTSP/av2";
                                            break;
                                        case 4:
                                            MainLoadPresenterImpl.liveUrl = "rtsp://"
                                                    + ipAddress + "/liveRTSP/av4";
                                            break;

                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This only hands over the URL; playback starts in
                                // applyRecordStatus once a video mode is confirmed.
                                if (videoPlayer != null) {
                                    videoPlayer.setMediaUrl(MainLoadPresenterImpl.liveUrl);
                                }
                                checkRecordStatus(0);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkLiveStream(attempts + 1);
                                    }
                                }, 100);
                            }

                        }

                        @Override
                        public void onError(int code, String message) {
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                return;
                            }
                            if (currentState != STATE_CHECKING_LIVE) {
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkLiveStream(attempts + 1);
                                }
                            }, 100);
                        }

                    });
            getStreamUrlTask.execute();
        }
    }

    /***
     * 检测记录状态
     *
     * @param attempts 尝试次数
     */
    private void checkRecordStatus(final int attempts) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (attempts >= 3) {
            // 尝试次数耗尽
            updateStateInfo(STATE_MODE_ERROR, 0);
        } else {
            updateStateInfo(STATE_CHECKING_MODE, 0);
            final GetRecordStatusTask getRecordStatusTask = new GetRecordStatusTask(this,
                    new ApiCallback<CarDVRecordStatus>() {

                        @Override
                        public void onSuccess(CarDVRecordStatus result) {
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                return;
                            }
                            if (currentState != STATE_CHECKING_MODE) {
                                return;
                            }
                            if (result != null) {
                                // A video mode goes straight to READY; any other mode moves on to
                                // switching, starting at attempt 0.
                                if (MainLoadPresenterImpl.isVideoMode(result.getMode())) {
                                    // READY is set before applyRecordStatus, which can still turn
                                    // it into STATE_SWITCH_ERROR through MSG_FAILED.
                                    updateStateInfo(STATE_READY, 0);
                                    applyRecordStatus(result);
                                } else {
                                    switchToVideoMode(result, 0);
                                }
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkRecordStatus(attempts + 1);
                                    }
                                }, 100);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                return;
                            }
                            if (currentState != STATE_CHECKING_MODE) {
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkRecordStatus(attempts + 1);
                                }
                            }, 100);
                        }

                    });
            getRecordStatusTask.execute();
        }
    }

    /**
     * 切换记录状态
     *
     * @param result   记录状态
     * @param attempts 尝试次数
     */
    private void switchToVideoMode(final CarDVRecordStatus result, final int attempts) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (attempts >= 3) {
            // 尝试次数耗尽
            updateStateInfo(STATE_SWITCH_ERROR, 0);
        } else {
            updateStateInfo(STATE_SWITCHING_VIDEO, 0);

            final SetRecordModeTask setRecordModeTask = new SetRecordModeTask(this, new ApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    if (currentState != STATE_SWITCHING_VIDEO) {
                        return;
                    }
                    if (success) {
                        // 切换成功
                        updateStateInfo(STATE_READY, 0);
                        // On success the local copy is marked "VIDEO" without reading the mode
                        // back from the camera, and applyRecordStatus then stores it in the shared
                        // field.
                        result.setMode("VIDEO");
                        applyRecordStatus(result);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchToVideoMode(result, attempts + 1);
                            }
                        }, 100);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    if (currentState != STATE_SWITCHING_VIDEO) {
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchToVideoMode(result, attempts + 1);
                        }
                    }, 100);
                }

            });
            setRecordModeTask.execute();

        }
    }

    public void applyRecordStatus(CarDVRecordStatus record) {
        MainLoadPresenterImpl.recordMode = record.getMode();
        // Only the exact text "Videomode" also sets workMode to "VIDEO"; any other name leaves
        // workMode as it was.
        if (MainLoadPresenterImpl.recordMode.equals("Videomode")) {
            MainLoadPresenterImpl.workMode = "VIDEO";
        }
        if (!MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
            // Goes through the handler, so the switch error appears when the message is handled
            // rather than inside this call.
            handler.sendEmptyMessage(MSG_FAILED);
        } else {
            if (videoPlayer != null) {
                // Plays the URL that was set on the player during the stream fetch.
                videoPlayer.load();
            }
        }
    }

    /**
     * 更新界面状态
     *
     * @param state
     * @param attempts
     */
    public void updateStateInfo(int state, int attempts) {
        LogUtil.d(TAG, "updateStateInfo:    " + state);
        // Set before any UI change, so callbacks that are already queued compare against the new
        // stage.
        currentState = state;
        switch (state) {
            case STATE_READY:
                videoPreviewContainer.hideStatusPanel();
                if (videoPlayer != null) {
                    videoPlayer.showController(false);
                }
                titleText.setText(getString(R.string.dc_70mai_device_guide_step_six_info_1));
                infoText.setText(getString(R.string.dc_70mai_device_guide_step_six_info_2));
                nextButton.setText(getString(R.string.dc_70mai_device_guide_step_six_info_3));
                nextButton.setEnabled(true);
                break;
            case STATE_STARTING:
            case STATE_CHECKING_LIVE:
                resetPreview();
                break;
            case STATE_ERROR:
                showErrorState(STATE_ERROR);
                break;
            case STATE_LIVE_ERROR:
                showErrorState(STATE_LIVE_ERROR);
                break;
            case STATE_MODE_ERROR:
            case STATE_SWITCH_ERROR:
                showErrorState(state);
                break;
            // No UI change here: the loading panel from the earlier stage stays.
            // STATE_SWITCHING_VIDEO has no case at all and likewise changes nothing.
            case STATE_CHECKING_MODE:
                break;
        }
    }

    /**
     * 显示失败信息
     *
     * @param failedState
     */
    public void showErrorState(final int failedState) {
        // With completeOnNext the error is final and Next becomes a skip to DeviceGuideComplete;
        // otherwise Next stays disabled until a retried stage reaches READY.
        if (completeOnNext) {
            titleText.setText(getString(R.string.dc_70mai_device_guide_step_six_info_1_err));
            infoText.setText(getString(R.string.dc_70mai_device_guide_step_six_info_2_err));
            nextButton.setText(getString(R.string.jump));
            nextButton.setEnabled(true);
            videoPreviewContainer.showError();
        } else {
            nextButton.setEnabled(false);
            View.OnClickListener onRetry = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each retry restarts the failed stage at attempt 2, so one more request runs
                    // before the error shows again. Mode and switch errors both restart from the
                    // record status check, so the mode is read again before any switch.
                    switch (failedState) {
                        case STATE_ERROR:
                            waitForCameraState(2);
                            break;
                        case STATE_LIVE_ERROR:
                            checkLiveStream(2);
                            break;
                        case STATE_MODE_ERROR:
                        case STATE_SWITCH_ERROR:
                            checkRecordStatus(2);
                            break;
                    }
                }
            };
            videoPreviewContainer.showRetry(onRetry);
        }
    }

    /***
     * 重置界面状态，同时不显示状态提示信息
     */
    public void resetPreview() {
        nextButton.setEnabled(false);
        videoPreviewContainer.showLoading();
    }

    @Override
    public String resolveMediaUrl(String str) {
        return null;
    }

    @Override
    public boolean isListVisible() {
        return false;
    }

    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayError() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        // A playback failure counts as a camera start failure, so its retry goes through
        // waitForCameraState.
        updateStateInfo(STATE_ERROR, 0);
    }

    @Override
    public void onPlayComplete() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        // A live stream that ends is handled the same way as one that fails to play.
        updateStateInfo(STATE_ERROR, 0);
    }

    @Override
    public void setListVisibility(boolean isListVisibility) {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Both codes show the switch error; applyRecordStatus is the only place here that sends
        // one, and it sends MSG_FAILED.
        switch (msg.what) {
            case MSG_RETRY:
            case MSG_FAILED:
                updateStateInfo(STATE_SWITCH_ERROR, 0);
                break;
        }
    }

}
