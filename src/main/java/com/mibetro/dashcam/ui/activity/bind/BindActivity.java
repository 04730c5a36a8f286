/*
 * Drives the Wi-Fi binding screen through a timed state machine. onCreate picks a connector
 * presenter by plugin name and queues the first STEP_PROGRESS message. handleMessage advances 300
 * ms authorization ticks and 50 ms connecting ticks, and calls the presenter's prepare, connect
 * and reset along the way. showState switches which views are visible for each state. Messages
 * carrying the other STEP_ codes move the screen to their result layouts, and the retry buttons
 * post STEP_PROGRESS or STEP_CONNECTING to start over. Once stopBinding sets the stopped flag,
 * every later message and state change does nothing.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.contract.DeviceConnector;
import com.mibetro.dashcam.ui.presenter.impl.BindPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DeviceBindPresenterImpl;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NetworkUtils;

public class BindActivity extends GuideBaseActivity {

    /**
     * These public state codes use the same numbers as the private STEP_ codes, so isProgressState
     * and isConnectingState can compare currentState, which showState stores as a step, against
     * these constants.
     */
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_AUTH_TIMEOUT = 1;
    public static final int STATE_AUTH_DENIED = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECT_FAILED = 4;
    public static final int STATE_CHANNEL_ERROR = 5;
    public static final int STATE_SUCCESS = 6;

    private static final int STEP_PROGRESS = 0;
    private static final int STEP_AUTH_TIMEOUT = 1;
    private static final int STEP_AUTH_DENIED = 2;
    private static final int STEP_CONNECTING = 3;
    private static final int STEP_CONNECT_FAILED = 4;
    private static final int STEP_CHANNEL_ERROR = 5;
    private static final int STEP_SUCCESS = 6;
    /**
     * Holds the last step passed to showState. It stays unchanged once stopped is true, because
     * showState returns before assigning it.
     */
    private int currentState = STATE_PROGRESS;
    /**
     * Chosen in onCreate by plugin name. It must be set before prepareDeviceFromWifi, stopBinding
     * or any handler tick uses it.
     */
    private DeviceConnector guidePresenter;
    /**
     * Set when a STEP_SUCCESS message arrives. It is read when the connecting animation passes
     * 100, so success can be shown at the end of that animation.
     */
    private boolean connectSucceeded;
    /**
     * Set by stopBinding and never cleared here, so handleMessage and showState both ignore every
     * later call.
     */
    private boolean stopped;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View statusWarn;
    private View statusConnecting;
    private View authInfoContainer;
    private View connectTip;
    private View enterButton;
    private View buttonContainer;
    private TextView cancelButton;
    private TextView retryButton;

    /**
     * Show binding state
     *
     * @param step     the state to show, one of the STEP_ values
     * @param progress progress value used by the progress and connecting states
     */
    private void showState(int step, int progress) {
        if (stopped) {
            return;
        }
        currentState = step;
        switch (step) {
            case STEP_PROGRESS:
                setTitle(R.string.dc_guide_bind_title);

                // In the progress layout the ring and countdown are shown, every status and button
                // view is hidden, and the auth hints fade in.
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);

                fadeInAuthInfo();

                progressBar.setProgress(progress);
                // Maps the 0 to 100 progress to elapsed seconds of a 30-second window using
                // integer division. Progress 50 gives 50 * 30 / 100 = 15, and progress 100 gives
                // 30.
                timerText.setText("" + progress * 30 / 100);
                break;
            case STEP_AUTH_TIMEOUT:
            case STEP_AUTH_DENIED:
                setTitle(R.string.dc_guide_bind_title);

                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                // Timeout and denial share one layout; only denial adds the extra warning view and
                // a different message.
                statusWarn.setVisibility(step == STEP_AUTH_DENIED ? View.VISIBLE : View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);

                fadeOutAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(
                        step == STEP_AUTH_DENIED ? R.string.dc_guide_bind_auth_deny : R.string.dc_guide_bind_auth_timeout
                );
                // These listeners are reassigned each time this case runs, replacing whatever the
                // connect-failed case set earlier.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                // Only this plugin gets green rounded button backgrounds and the primary dark text
                // color.
                if ("MAI4KHisiDashCam".equals(getPluginName())) {
                    cancelButton.setBackgroundResource(R.drawable.btn_green_left_round_selector);
                    cancelButton.setTextColor(getResources().getColor(R.color.dc_colorPrimaryDark));
                    retryButton.setBackgroundResource(R.drawable.btn_green_right_round_selector);
                    retryButton.setTextColor(getResources().getColor(R.color.dc_colorPrimaryDark));
                }
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty message has arg1 0, so handleMessage takes the first-tick path:
                        // progress resets to 0 and the presenter's prepare runs again.
                        handler.sendEmptyMessage(STEP_PROGRESS);
                    }
                });
                break;
            case STEP_CONNECTING:
                setTitle(R.string.dc_guide_bind_connect);

                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Connecting reuses the progress ring without the countdown text and shows the
                // connecting status text instead.
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.VISIBLE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);

                fadeOutAuthInfo();

                progressBar.setProgress(progress);
                statusInfo.setText(R.string.dc_guide_bind_connecting);
                break;
            case STEP_CONNECT_FAILED:
                setTitle(R.string.dc_guide_bind_connect);

                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);

                fadeOutAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_fail);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                retryButton.setText(R.string.retry);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // arg1 is 0 here, so handleMessage calls connect again and replays the
                        // connecting animation from 0.
                        handler.sendEmptyMessage(STEP_CONNECTING);
                    }
                });
                break;
            case STEP_SUCCESS:
                setTitle(R.string.dc_guide_bind_connect_success);

                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                // Success shows only the enter button, whose listener is supplied through
                // setEnterClickListener.
                enterButton.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);

                fadeOutAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success);
                statusInfo.setText(R.string.dc_guide_bind_connect_success);
                break;
            case STEP_CHANNEL_ERROR:
                setTitle(R.string.device_guide_bind_channel_err);

                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                // Channel error shows neither the button row nor the enter button.
                buttonContainer.setVisibility(View.GONE);

                fadeOutAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.device_guide_bind_channel_err_info);
                break;
            default:
                break;
        }
    }

    /**
     * Animates only when the container is not already visible, so progress ticks arriving every
     * 300 ms don't restart the fade. clearAnimation first drops any fade that is still running.
     */
    private void fadeInAuthInfo() {
        if (authInfoContainer.getVisibility() != View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.VISIBLE);
            AlphaAnimation a = new AlphaAnimation(0.2f, 1f);
            a.setDuration(100);
            authInfoContainer.setAnimation(a);
            a.start();
        }
    }

    /**
     * Works like fadeInAuthInfo in reverse: it acts only when the container is visible, so
     * repeated non-progress states leave it alone.
     */
    private void fadeOutAuthInfo() {
        if (authInfoContainer.getVisibility() == View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.GONE);
            AlphaAnimation a = new AlphaAnimation(1f, 0.2f);
            a.setDuration(100);
            authInfoContainer.setAnimation(a);
            a.start();
        }
    }

    /**
     * Must run after setContentView and before any showState call, because showState uses every
     * one of these views.
     */
    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = findViewById(R.id.timer);
        statusIcon = findViewById(R.id.status_icon);
        statusInfo = findViewById(R.id.status_info);
        statusWarn = findViewById(R.id.status_warn);
        statusConnecting = findViewById(R.id.status_connecting);
        authInfoContainer = findViewById(R.id.auth_info_container);
        connectTip = findViewById(R.id.connect_tip);
        enterButton = findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = findViewById(R.id.cancel);
        retryButton = findViewById(R.id.retry);

        // Model-specific authorization hints
        if ("MAIDashCam".equals(getPluginName())
                || "MAIHisiDashCam2".equals(getPluginName())
                || "MAIDashCam1s".equals(getPluginName())
                || "Mai1300HisDashCam".equals(getPluginName())
                || "Mai1500HisiDashCam".equals(getPluginName())
                || "Mai1500HisiDashCamIntl".equals(getPluginName())
                || "Mai2200HisiDashCam".equals(getPluginName())) {
            // This group of plugins shows hints 3 and 4, and one plugin gets its own wording for
            // hint 3. Every other plugin gets hint 2 plus an illustration chosen below.
            TextView auth3 = findViewById(R.id.auth_info3);
            if ("MAIHisiDashCam2".equals(getPluginName())) {
                auth3.setText(R.string.dc_70mai_guide_bind_auth_info3_dr0007);
            }
            auth3.setVisibility(View.VISIBLE);
            findViewById(R.id.auth_info4).setVisibility(View.VISIBLE);
        } else {
            // A plugin that matches no branch below keeps the icon visible with the image declared
            // in the layout.
            findViewById(R.id.auth_info2).setVisibility(View.VISIBLE);
            ImageView authIcon = findViewById(R.id.auth_icon);
            authIcon.setVisibility(View.VISIBLE);
            if ("MJDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_device_auth);
            } else if ("MJMirrorDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_mj_mirror_device_auth);
            } else if ("MJDashCam1s".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_midrv2_device_auth);
            } else if ("MAIHisiDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_hisi_device_auth);
            } else if ("MAIHisiMirrorDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_auth);
            } else if ("MAIStreamMediaDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_hisi_stream_media_device_auth);
            } else if ("MaiDashCamLowCostDown".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_mailowcost_device_auth);
            } else if ("MAI4KHisiDashCam".equals(getPluginName())) {
                // This plugin hides the icon and reuses the first two hint views. Hint 1 takes the
                // third hint's text in black, and hint 2 takes the first hint's text with its line
                // breaks removed, at 14sp.
                authIcon.setVisibility(View.GONE);

                TextView auth1 = findViewById(R.id.auth_info1);
                TextView auth2 = findViewById(R.id.auth_info2);

                auth1.setText(R.string.dc_guide_bind_auth_info3);
                auth1.setTextColor(getResources().getColor(R.color.black));

                auth2.setText(getResources().getString(R.string.dc_guide_bind_auth_info1).replace("\n", ""));
                auth2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                auth2.setTextColor(getResources().getColor(R.color.dc_text_color_666));
            } else if ("Mai16HisDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_hisi_device_auth);
            } else if ("Mai2500HisiDashCam".equals(getPluginName())
                    || "Mai2500HisiDashCamInland".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_hisi_device_auth);
            } else if ("Mai2800HisiDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_hisi_device_auth);
            } else if ("Mai2400HisiDashCam".equals(getPluginName())
                    || "Mai2401HisiDashCam".equals(getPluginName())) {
                authIcon.setImageResource(R.mipmap.dc_ic_hisi_device_auth);
            }
        }
    }

    /**
     * Checks that the phone is connected to the device's Wi-Fi and fills the device info from it.
     *
     * @return true if the device info was filled in
     */
    public boolean prepareDeviceFromWifi() {

        // Three checks run in order, and each failure returns false. No Wi-Fi opens the connection
        // error screen, an SSID without the plugin's Wi-Fi prefix opens the same screen, and an
        // unusable BSSID shows a settings dialog.
        if (!NetworkUtils.isWifiConnected(this)) {
            startActivity(createIntent(ConectErrorActivity.class));
            return false;
        }

        WifiInfo wi = NetworkUtils.getConnectionInfo(this);
        String ssid = wi != null ? wi.getSSID() : null;
        // Lowercased so the id stored below has one fixed case however the platform reports the
        // address.
        String bssid = wi != null && wi.getBSSID() != null ? wi.getBSSID().toLowerCase() : null;
        // Uses contains rather than startsWith, so the quotes Android puts around SSIDs do not
        // stop the prefix match.
        if (TextUtils.isEmpty(ssid) || !ssid.contains(DashCamUtils.getWifiPrefix(getPluginName()))) {
            startActivity(createIntent(ConectErrorActivity.class));
            return false;
        }
        // The dialog message relates an unusable MAC to location permission. Both buttons leave
        // the guide; the right one first opens the app's system settings.
        if (DashCamUtils.isInvalidMac(bssid)) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.cont_get_mac_may_no_location_permission));
            // Not cancelable, so the user has to choose one of the two buttons.
            dialog.setCancelable(false);
            dialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel(Back)
                    exitGuide(true);
                }
            });
            dialog.setRightButton(getString(R.string.goto_set),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Go to system application page
                            AppHelper.openAppSettings(BindActivity.this);
                            exitGuide(true);
                        }
                    });
            dialog.show();
            return false;
        }
        // The nickname is the plugin name from DashCamUtils, a dash, and the last two octets of
        // the BSSID without the colon. For aa:bb:cc:dd:ee:ff (length 17), substring(12, 14) is ee
        // and substring(15) is ff, giving name-eeff. This expects the 17-character colon-separated
        // form.
        String name = DashCamUtils.getPluginName(this, getPluginName()) + "-"
                + bssid.substring(bssid.length() - 5, bssid.length() - 3)
                + bssid.substring(bssid.length() - 2);
        // The BSSID serves as device id, Wi-Fi MAC and info BSSID, so the device is identified by
        // its access point address.
        this.guidePresenter.getDevice().setDeviceId(bssid);
        this.guidePresenter.getDevice().setWifiMac(bssid);
        this.guidePresenter.getDevice().setSsid(ssid);
        this.guidePresenter.getDevice().setNickName(name);
        this.guidePresenter.getDeviceInfo().setBssid(bssid);
        this.guidePresenter.getDeviceInfo().setDeviceId(bssid);
        return true;
    }

    /**
     * Stop binding operation
     */
    public void stopBinding() {
        // The flag is set first so that no queued tick or state message touches the screen while
        // the presenter is cancelled.
        stopped = true;
        guidePresenter.cancel();
    }

    /**
     * Also true before the first tick, because currentState starts as STATE_PROGRESS.
     */
    public boolean isProgressState() {
        return currentState == STATE_PROGRESS;
    }

    public boolean isConnectingState() {
        return currentState == STATE_CONNECTING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_guide_bind);
        setTitle(R.string.dc_guide_bind_title);
        // Views must be bound before the first tick below calls showState.
        initViews();
        if ("MAIHisiDashCam".equals(getPluginName())
                || "MAIHisiMirrorDashCam".equals(getPluginName())
                || "MAIHisiDashCam2".equals(getPluginName())
                || "MAIStreamMediaDashCam".equals(getPluginName())
                || "MAI4KHisiDashCam".equals(getPluginName())
                || "Mai16HisDashCam".equals(getPluginName())
                || "Mai1300HisDashCam".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2500HisiDashCamInland".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName())
                || "Mai2401HisiDashCam".equals(getPluginName())
                || "Mai1500HisiDashCam".equals(getPluginName())
                || "Mai1500HisiDashCamIntl".equals(getPluginName())
                || "Mai2200HisiDashCam".equals(getPluginName())) {
            // These plugins use BindPresenter; every other plugin uses DeviceBindPresenterImpl.
            guidePresenter = new BindPresenter(this);
        } else {
            guidePresenter = new DeviceBindPresenterImpl(this);
        }
        // The message carries arg1 0, so it starts the authorization countdown after 300 ms.
        handler.sendEmptyMessageDelayed(STEP_PROGRESS, 300);
    }

    /**
     * Call this only after onCreate, because enterButton is bound in initViews.
     */
    public void setEnterClickListener(View.OnClickListener onClickListener) {
        enterButton.setOnClickListener(onClickListener);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The base class still receives the message; only this screen's steps are skipped once
        // stopped.
        if (stopped) {
            return;
        }
        switch (message.what) {
            case STEP_PROGRESS:
                // Authorization countdown: arg1 0 shows 0, calls prepare and schedules arg1 1.
                // Each 300 ms tick then shows arg1 from 1 to 100. The message with arg1 101
                // matches neither branch, so ticking ends after 100 steps, about 30 seconds.
                if (message.arg1 <= 0) {
                    // first tick
                    showState(STEP_PROGRESS, 0);

                    guidePresenter.prepare();

                    handler.sendMessageDelayed(handler.obtainMessage(STEP_PROGRESS, 1, 0), 300);
                } else if (message.arg1 <= 100) {
                    showState(STEP_PROGRESS, message.arg1);

                    handler.sendMessageDelayed(handler.obtainMessage(STEP_PROGRESS, message.arg1 + 1, 0), 300);
                }
                break;
            case STEP_AUTH_TIMEOUT:
                showState(STEP_AUTH_TIMEOUT, 0);
                break;
            case STEP_AUTH_DENIED:
                showState(STEP_AUTH_DENIED, 0);
                break;
            case STEP_CONNECTING:
                // Connecting animation: arg1 0 shows 0, calls connect and schedules 5 after 60 ms.
                // Every 50 ms after that arg1 grows by 5 up to 100, which is 20 ticks or about one
                // second. At 105 the success layout appears only if STEP_SUCCESS has already
                // arrived.
                if (message.arg1 <= 0) {
                    showState(STEP_CONNECTING, 0);

                    guidePresenter.connect();

                    handler.sendMessageDelayed(handler.obtainMessage(STEP_CONNECTING, 5, 0), 60);
                } else if (message.arg1 <= 100) {
                    showState(STEP_CONNECTING, message.arg1);

                    handler.sendMessageDelayed(handler.obtainMessage(STEP_CONNECTING, message.arg1 + 5, 0), 50);
                } else {
                    if (connectSucceeded) {
                        showState(STEP_SUCCESS, 0);
                    }
                }
                break;
            case STEP_CONNECT_FAILED:
                showState(STEP_CONNECT_FAILED, 0);
                break;
            case STEP_CHANNEL_ERROR:
                showState(STEP_CHANNEL_ERROR, 0);
                break;
            case STEP_SUCCESS:
                // Success can arrive while connecting ticks are still queued. In that case only
                // the flag is set and the final tick shows success; with no tick queued, success
                // is shown at once.
                connectSucceeded = true;

                guidePresenter.reset();

                if (!handler.hasMessages(STEP_CONNECTING)) {
                    showState(STEP_SUCCESS, 0);
                }
                break;
        }
    }
}
