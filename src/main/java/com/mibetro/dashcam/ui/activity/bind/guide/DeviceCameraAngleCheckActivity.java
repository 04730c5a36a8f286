/*
 * Shows the dashcam's live preview during the setup guide so the user can check the camera angle,
 * then moves on to the next guide step. onCreate picks a controller by model tier: a simple one
 * that plays a fixed RTSP URL, or a state machine that resolves the stream URL, checks the
 * recording mode, switches the device to video mode if needed and then plays. Each state-machine
 * step is a request whose callback class checks the lifecycle and the current state, then either
 * advances or posts a retry Runnable on the activity handler. The stream URL and record mode are
 * kept in static fields of MainLoadPresenterImpl, so a URL resolved earlier lets startPreview skip
 * resolution.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request.CarDVRecordStatusRequest;
import com.mibetro.dashcam.request.SetVideoModeRequest;
import com.mibetro.dashcam.request.RtspChannelRequest;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

/**
 * Implements VideoPlayerCallback so the player reports readiness, errors and loading back to this
 * screen, which passes the outcomes to the controller.
 */
public class DeviceCameraAngleCheckActivity extends DeviceGuideBaseActivity implements VideoPlayerCallback {
    private static final String TAG = DeviceCameraAngleCheckActivity.class.getSimpleName();
    public static final String EXTRA_FLAG = "extra_flag";
    /**
     * Whether the guide ends on the completion screen. It is read from EXTRA_FLAG, defaulting to
     * true, and kept across recreation by onSaveInstanceState. When true, preview failures show a
     * skip button instead of a retry view.
     */
    private boolean shouldShowComplete;
    private VideoPreviewContainer previewContainer;
    StreamPlayerBase videoPlayer;
    private ImageView checkLine;
    private TextView nextButton;
    private TextView titleText;
    private TextView infoText;
    /**
     * Chosen once in onCreate from the model tier; preview starts, player outcomes and handler
     * messages all go through it.
     */
    private CheckController controller;

    /**
     * Only for the two Hisi plugin names and only when a menu has been stored: the stored JSON is
     * parsed back into a HisiMenu and its video encode value is handed to playWithCodec, with an
     * empty completion callback.
     */
    private void applyHisiVideoEncode() {
        if (("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin()))
                && !TextUtils.isEmpty(hisiMenu)) {
            final HisiMenu menu = JSON.parseObject(hisiMenu, HisiMenu.class);
            DashCamUtils.playWithCodec(this, getPlugin(), menu.getVideoencode(), () -> {

            });
        }
    }


    private void initViews() {
        titleText = findViewById(R.id.text1);
        infoText = findViewById(R.id.info_2);
        nextButton = findViewById(R.id.next);
        // Hisi plugins must fetch the device menu before leaving this screen; other plugins go
        // straight to the completion screen or simply finish, depending on shouldShowComplete.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Mai1500HisiDashCam".equals(getPlugin())  || "Mai1500HisiDashCamIntl".equals(getPlugin()) ) {
                    requestHisiMenu();
                } else {
                    if (shouldShowComplete) {
                        startActivity(createIntent(DeviceGuideComplete.class));
                    } else {
                        finish();
                    }
                }
            }
        });

        // videoPlayer must already exist here, since showPreview attaches it to the container;
        // onCreate builds the player before calling initViews.
        previewContainer = (VideoPreviewContainer) findViewById(R.id.video_preview_container);
        previewContainer.showPreview(this, videoPlayer);
        checkLine = (ImageView) findViewById(R.id.check_line);
    }

    /**
     * Shows a progress indicator while the menu loads. On an error or a null menu only the
     * indicator is hidden and the user stays on this screen.
     */
    private void requestHisiMenu() {
        showCircleProgress();
        new GetMenu(this, new ResponseListener<HisiMenu>() {
            @Override
            public void onResponse(HisiMenu ret) {
                hideCircleProgress();
                if (null != ret) {
                    // Stores the menu as JSON, the same form applyHisiVideoEncode parses, before
                    // opening the stationary-car step.
                    hisiMenu = JSON.toJSONString(ret);
                    startActivity(createIntent(DeviceGuideSetStationaryCarActivity.class));
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                hideCircleProgress();
            }
        }).fetch();
    }

    /**
     * Puts the screen into a waiting state: next is disabled and the container shows its loading
     * view. The state machine calls it while probing the device and while connecting.
     */
    public void completeGuide() {
        nextButton.setEnabled(false);
        previewContainer.showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_camera_angle_check);
        setTitle(R.string.dc_70mai_device_guide_camera_angle_check_title);
        // A saved flag takes priority over the launch intent; either source falls back to true
        // when the key is absent.
        if (savedInstanceState != null) {
            shouldShowComplete = savedInstanceState.getBoolean(EXTRA_FLAG, true);
        } else {
            shouldShowComplete = getIntent().getBooleanExtra(EXTRA_FLAG, true);
        }
        // Tier 2 models use the multi-step state machine; every other tier uses the fixed-URL
        // controller.
        if (2 == DashCamUtils.getModelTier(getPlugin())) {
            controller = new StateCheckController();
        } else {
            controller = new SimpleCheckController();
        }

        // The player is built and tied to this activity before initViews, which passes it to the
        // preview container.
        videoPlayer = DashCamUtils.getViewerConfig(this,getPlugin());
        videoPlayer.setDefaultRatio(DashCamUtils.getAspectRatio(getPlugin()));
        videoPlayer.setVideoPalyerActivity(this);
        initViews();
        applyHisiVideoEncode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers startPreview until onResume has returned, when the lifecycle reports
        // RESUMED; every state-machine step returns early in any other lifecycle state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                controller.startPreview();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FLAG, shouldShowComplete);
    }

    @Override
    public String getResourceText(String text) {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same player call is made before the controller reacts in onPlayerReady and
        // onPlayerError.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
    }

    @Override
    public void onPaused() {
    }

    /**
     * With shouldShowComplete true, the screen shows the error text, clears the info line and
     * turns next into an enabled skip button; the click listener is not used in that branch.
     * Otherwise next is disabled and the container shows a retry view wired to the listener.
     */
    public void showPreviewState(View.OnClickListener clickListener) {
        if (shouldShowComplete) {
            titleText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1_err));
            infoText.setText("");
            nextButton.setText(getString(R.string.jump));
            nextButton.setEnabled(true);
            previewContainer.showError();
        } else {
            nextButton.setEnabled(false);
            previewContainer.showRetry(clickListener);
        }
    }

    /**
     * Both player outcomes stop the player and hand off to the controller; both controllers react
     * the same way to either hook, showing the failure or retry state.
     */
    @Override
    public void onPlayerReady() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        controller.onPreviewFailed();
    }


    @Override
    public void onPlayerError() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        controller.onPreviewRestart();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Full-screen mode follows the player's loading flag.
        DashCamUtils.setFullScreen(this, isLoading);
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    /**
     * Messages reach the controller after the base handling; only the state machine reacts, to
     * message ids 1 and 2.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        controller.handleMessage(msg);
    }

    /**
     * Strategy behind the preview: startPreview begins playback or the setup steps, the two
     * preview hooks receive player outcomes, and handleMessage receives activity handler messages.
     */
    interface CheckController {
        void startPreview();

        void onPreviewRestart();

        void onPreviewFailed();

        void handleMessage(Message msg);

    }

    /**
     * Plays a fixed stream with no device checks; any failure shows the preview state, whose retry
     * button calls startPreview again.
     */
    private class SimpleCheckController implements CheckController, View.OnClickListener {

        @Override
        public void startPreview() {
            // Fixed RTSP address on port 554 of the device IP; no channel lookup is done.
            String streamUrl = "rtsp://" + ApiRequests.getDeviceIp() + ":554/livestream/12";
            previewContainer.hideStatusPanel();
            if (videoPlayer != null) {
                videoPlayer.setMediaUrl(streamUrl);
                videoPlayer.load();
                videoPlayer.showController(false);
            }
            // Next is enabled as soon as loading begins, without waiting for the player to report
            // back.
            nextButton.setEnabled(true);
        }

        @Override
        public void onPreviewRestart() {
            showPreviewState(this);
        }

        @Override
        public void onPreviewFailed() {
            showPreviewState(this);
        }

        @Override
        public void onClick(View v) {
            startPreview();
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Drives the preview through the steps URL resolution, record-status check, video-mode switch,
     * then playback. Each step sets its state, sends one request and leaves the reply to a
     * callback class. Each step makes at most three attempts, numbered 0 to 2, before entering its
     * failure state.
     */
    class StateCheckController implements CheckController {
        /**
         * Handler message ids. ACTION_PLAY is also the action id of the retry button shown in the
         * READY state.
         */
        private static final int ACTION_PLAY = 1;
        private static final int ACTION_CONNECT = 2;

        /**
         * State values. The failure states 3, 5 and 7 also serve as action ids in
         * handleActionClick; they differ from ACTION_PLAY, which is 1.
         */
        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_IDLE = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_CONNECTING = 2;
        public static final int STATE_CONNECT_FAILED = 3;
        public static final int STATE_CHECKING_MODE = 4;
        public static final int STATE_MODE_FAILED = 5;
        public static final int STATE_SWITCHING_MODE = 6;
        public static final int STATE_SWITCH_FAILED = 7;
        public static final int STATE_VIDEO_READY = 8;
        public static final int STATE_RESERVED = 9;

        // Outer activity, also used by the request callbacks of this controller
        final DeviceCameraAngleCheckActivity activity = DeviceCameraAngleCheckActivity.this;

        /**
         * The step now in progress. Every callback compares it with the step its request belongs
         * to and drops the reply if they differ, so late replies from an abandoned step have no
         * effect.
         */
        int state = STATE_UNKNOWN;

        private StateCheckController() {
        }

        @Override
        public void startPreview() {
            // No URL yet means resolution must run first; with a URL but a non-video record mode
            // only the mode check and switch remain; otherwise playback starts at once.
            if (TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl)) {
                resolveStreamUrl(0);
            } else if (!MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                fetchRecordStatus(0);
            } else {
                previewContainer.hideStatusPanel();
                if (videoPlayer != null) {
                    videoPlayer.setMediaUrl(MainLoadPresenterImpl.streamUrl);
                    videoPlayer.load();
                    videoPlayer.showController(false);
                }
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void onPreviewRestart() {
            setState(STATE_READY, 0);
        }

        @Override
        public void onPreviewFailed() {
            setState(STATE_READY, 0);
        }

        /**
         * 获取rtps流，本地连接检测
         *
         * @param retryCount 重试次数
         */
        public void resolveStreamUrl(final int retryCount) {
            // Steps only run while resumed; a retry posted before the screen paused stops here,
            // and onResume restarts from startPreview.
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            // For example, the first call passes 0 and the callback retries with 1 and then 2, so
            // three requests are made; the callback's retry with 3 lands here. The retry buttons
            // start at 2, which allows one more request before this failure state returns.
            if (retryCount >= 3) {
                setState(STATE_CONNECT_FAILED, 0);
                return;
            }

            // The state is set before the request goes out, so the callback's state check matches
            // when the reply arrives.
            setState(STATE_CONNECTING, 0);

            final String address = CameraUrls.getDeviceAddress(activity);
            final RtspChannelRequest request = new RtspChannelRequest(activity, new UrlResolveCallback(this, address, retryCount));
            request.queryRtspChannel();
        }

        /**
         * 获取状态流，本地连接检测
         *
         * @param retryCount 重试次数
         */
        final void probeConnection(final int retryCount) {
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            // Running out of probe attempts leads to READY rather than a failure state; READY
            // shows the retry view, whose button probes again.
            if (retryCount >= 3) {
                setState(STATE_READY, 0);
                return;
            }

            setState(STATE_IDLE, 0);

            // On a positive probe, ProbeCallback restarts URL resolution from attempt 0.
            DeviceKeepAlive.getInstance(activity).queryStatusCallback(new ProbeCallback(this, retryCount), false);
        }

        /**
         * 获取录制状态
         *
         * @param retryCount 重试次数
         */
        final void fetchRecordStatus(final int retryCount) {
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            // Three failed status fetches enter STATE_MODE_FAILED, whose retry button fetches the
            // status again.
            if (retryCount >= 3) {
                setState(STATE_MODE_FAILED, 0);
                return;
            }

            setState(STATE_CHECKING_MODE, 0);

            final CarDVRecordStatusRequest request = new CarDVRecordStatusRequest(activity, new RecordStatusCallback(this, retryCount));
            request.fetch();
        }

        /**
         * 设置当前模式
         *
         * @param retryCount 重试次数
         */
        void switchToVideoMode(final CarDVRecordStatus status, final int retryCount) {
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            // Three failed switches enter STATE_SWITCH_FAILED; its retry button restarts from the
            // status fetch, not from the switch.
            if (retryCount >= 3) {
                setState(STATE_SWITCH_FAILED, 0);
                return;
            }

            setState(STATE_SWITCHING_MODE, 0);

            // The status travels with the callback so a successful switch can mark it VIDEO and
            // apply it.
            final SetVideoModeRequest request = new SetVideoModeRequest(activity, new ModeSwitchCallback(this, status, retryCount));
            request.sendRequest();
        }

        /**
         * Writes the device mode into the static record mode; lastRecordMode becomes VIDEO only
         * when the mode is exactly "Videomode". If the mode still does not count as video,
         * ACTION_CONNECT is posted and handleMessage turns it into READY; otherwise the player
         * reloads.
         */
        public void applyRecordStatus(CarDVRecordStatus status) {
            MainLoadPresenterImpl.recordMode = status.getMode();
            if (MainLoadPresenterImpl.recordMode.equals("Videomode")) {
                MainLoadPresenterImpl.lastRecordMode = "VIDEO";
            }
            if (!MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                handler.sendEmptyMessage(ACTION_CONNECT);
            } else if (videoPlayer != null) {
                videoPlayer.load();
            }
        }

        /**
         * Moving to IDLE or CONNECTING puts the screen into the waiting state; READY and the three
         * failure states show the preview state with a retry action; VIDEO_READY shows the live
         * check text. The extraStatus argument is not read.
         */
        public void setState(int state, int extraStatus) {
            AppLog.logDebug(TAG, "updateStateInfo:    " + state);
            this.state = state;
            switch (state) {
                case STATE_IDLE:
                    completeGuide();
                    break;
                case STATE_CONNECTING:
                    completeGuide();
                    break;
                case STATE_READY:
                    handleActionClick(ACTION_PLAY);
                    break;
                case STATE_CONNECT_FAILED:
                    // Uses the state itself as the action id, so the retry button resolves the URL
                    // again.
                    handleActionClick(STATE_CONNECT_FAILED);
                    break;
                case STATE_MODE_FAILED:
                case STATE_SWITCH_FAILED:
                    handleActionClick(state);
                    break;
                // Hides the status panel and player controls, fills in the angle-check text and
                // enables next; the case then runs into default, which only breaks.
                case STATE_VIDEO_READY:
                    previewContainer.hideStatusPanel();
                    if (videoPlayer != null) {
                        videoPlayer.showController(false);
                    }
                    titleText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1));
                    infoText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_2));
                    nextButton.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3));
                    nextButton.setEnabled(true);
                default:
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Both message ids lead to READY, which shows the retry view that starts a probe.
            switch (msg.what) {
                case ACTION_PLAY:
                case ACTION_CONNECT:
                    setState(STATE_READY, 0);
                    break;
            }
        }

        /**
         * Builds the retry listener for showPreviewState; the action id picks which step restarts,
         * each from attempt 2. The listener only takes effect when shouldShowComplete is false,
         * since the other branch does not use it.
         */
        public void handleActionClick(final int actionId) {
            showPreviewState(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (actionId) {
                        case ACTION_PLAY:
                            probeConnection(2);
                            break;
                        case STATE_CONNECT_FAILED:
                            resolveStreamUrl(2);
                            break;
                        case STATE_MODE_FAILED:
                        case STATE_SWITCH_FAILED:
                            fetchRecordStatus(2);
                            break;

                    }
                }
            });
        }
    }
}
