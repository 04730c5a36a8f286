/*
 * Drives the pairing screen through two timed phases on the activity's message handler: an
 * authorisation countdown, then a connection animation. onCreate picks a BindPresenter by plugin
 * name and posts the first progress message. handleMessage advances the countdown or animation by
 * re-posting messages to itself, and starts the presenter's auth or connect step at the zero tick.
 * It also turns the timeout, denial, failure and success codes into screen states. setState is the
 * one place that lays out the views for a state, and both it and handleMessage do nothing once
 * cancel has been called. checkWifiConnection fills the presenter's device and connect info from
 * the current Wi-Fi network.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DeviceUtils;
import com.mibetro.dashcam.ui.presenter.BindPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DefaultBindPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiMirrorBindPresenter;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

/**
 * description: 手机与行车记录仪配对
 *  1. 授权是否允许手机连接
 *  2. 连接
 */
public class BindActivity extends GuideBaseActivity {
    /**
     * Handler message codes. Each outcome code is PROGRESS_CODE plus a fixed offset, giving the
     * values 0 to 5.
     */
    private static final int PROGRESS_CODE = 0;
    private static final int AUTH_TIMEOUT_CODE = PROGRESS_CODE + 1;
    private static final int AUTH_DENIED_CODE = PROGRESS_CODE + 2;
    private static final int CONNECTING_CODE = PROGRESS_CODE + 3;
    private static final int CONNECT_FAILED_CODE = PROGRESS_CODE + 4;
    private static final int CONNECT_SUCCESS_CODE = PROGRESS_CODE + 5;

    /**
     * The public screen states reuse the message code values one for one, so the same integer
     * names both a handler message and the state it leads to. Keep the two sets in step.
     */
    public static final int STATE_PROGRESS = PROGRESS_CODE;
    public static final int STATE_AUTH_TIMEOUT = AUTH_TIMEOUT_CODE;
    public static final int STATE_AUTH_DENIED = AUTH_DENIED_CODE;
    public static final int STATE_CONNECTING = CONNECTING_CODE;
    public static final int STATE_CONNECT_FAILED = CONNECT_FAILED_CODE;
    public static final int STATE_CONNECT_SUCCESS = CONNECT_SUCCESS_CODE;

    private RoundProgressBar progressBar;
    private View progressContainer;
    private View progressText;
    private TextView timer;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View statusWarn;
    private View statusConnecting;
    private View authInfoContainer;
    private View connectTip;

    private View buttonContainer;
    private View cancelButton;
    private TextView retryButton;
    private View enterButton;

    /**
     * Current screen state as last applied by setState. isProgressState and isConnecting read it.
     */
    private int state = STATE_PROGRESS;
    /**
     * Set by cancel and never cleared. Once it is true, handleMessage and setState ignore
     * everything, so the screen stays as it was.
     */
    private boolean cancelled;
    /**
     * Set when the success message arrives. It lets the connecting animation show success when the
     * animation finishes, if success came first.
     */
    private boolean connected;

    private BindPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_bind);

        setTitle(R.string.dc_guide_bind_title);

        initViews();

        // Only the two plugin names listed use HisiMirrorBindPresenter. Every other plugin name,
        // including an unknown one, gets DefaultBindPresenter.
        if ("MAIHisiDashCam".equals(getPluginName()) || "MAIHisiMirrorDashCam".equals(getPluginName())) {
            presenter = new HisiMirrorBindPresenter(this);
        } else {
            presenter = new DefaultBindPresenter(this);
        }

        // An empty message has arg1 0, so after 300 ms handleMessage takes the start branch of
        // PROGRESS_CODE and authorisation begins.
        handler.sendEmptyMessageDelayed(PROGRESS_CODE, 300);
    }

    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timer = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusWarn = findViewById(R.id.status_warn);
        statusConnecting = findViewById(R.id.status_connecting);
        authInfoContainer = findViewById(R.id.auth_info_container);
        connectTip = findViewById(R.id.connect_tip);
        enterButton = findViewById(R.id.enter);

        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = findViewById(R.id.cancel);
        retryButton = (TextView) findViewById(R.id.retry);

        // The MAIDashCam plugin shows two extra text blocks and no auth icon. Other plugins show
        // one text block and the auth icon, whose image is left unchanged when the plugin name
        // matches none of the branches.
        if ("MAIDashCam".equals(getPluginName())) {
            findViewById(R.id.auth_info3).setVisibility(View.VISIBLE);
            findViewById(R.id.auth_info4).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.auth_info2).setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) findViewById(R.id.auth_icon);
            iv.setVisibility(View.VISIBLE);
            if("MJDashCam".equals(getPluginName())){
                iv.setImageResource(R.mipmap.dc_ic_device_auth);
            } else if("MJMirrorDashCam".equals(getPluginName())){
                iv.setImageResource(R.mipmap.dc_ic_mj_mirror_device_auth);
            } else if ("MJDashCam1s".equals(getPluginName())) {
                iv.setImageResource(R.mipmap.dc_ic_midrv2_device_auth);
            } else if ("MAIHisiDashCam".equals(getPluginName())) {
                iv.setImageResource(R.mipmap.dc_ic_hisi_device_auth);
            } else if ("MAIHisiMirrorDashCam".equals(getPluginName())) {
                iv.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_auth);
            }
        }

    }

    /**
     * Marks the activity cancelled before telling the presenter, so the guard in handleMessage
     * drops any message already queued instead of letting it change the screen.
     */
    public void cancel() {
        cancelled = true;
        presenter.cancel();
    }

    public boolean isProgressState() {
        return state == STATE_PROGRESS;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    /**
     * Applies a state by setting the visibility of every status view explicitly, so the result
     * does not depend on the previous state. Only the progress and connecting states use progress;
     * the others are passed 0.
     */
    private void setState(int state, int progress) {
        if (cancelled) {
            return;
        }
        this.state = state;
        switch (state) {
            case STATE_PROGRESS:
                setTitle(R.string.dc_guide_bind_title);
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
                showAuthInfo();

                progressBar.setProgress(progress);
                // Elapsed seconds, derived from the tick count. Ticks are 300 ms apart, so 100
                // ticks span 30 s. Example: progress 50 gives 50*30/100 = 15. Integer division
                // shows 0 for progress 1 to 3.
                timer.setText("" + progress * 30 / 100);

                break;
            case STATE_AUTH_TIMEOUT:
            case STATE_AUTH_DENIED:
                setTitle(R.string.dc_guide_bind_title);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                // Only the denied state shows the extra warning. Otherwise timeout and denial
                // share the same layout.
                statusWarn.setVisibility(state == STATE_AUTH_DENIED ? View.VISIBLE : View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                hideAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(state == STATE_AUTH_DENIED ? R.string.dc_guide_bind_auth_deny
                        : R.string.dc_guide_bind_auth_timeout);
                // Listeners are replaced each time a failure state is entered, so the buttons act
                // for whichever failure is showing. Cancel leaves through the back action.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry posts PROGRESS_CODE with arg1 0, which calls startAuth again and
                        // restarts the 30 s countdown from zero.
                        handler.sendEmptyMessage(PROGRESS_CODE);
                    }
                });

                break;
            case STATE_CONNECTING:
                setTitle(R.string.dc_guide_bind_connect);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.VISIBLE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                hideAuthInfo();

                progressBar.setProgress(progress);
                statusInfo.setText(R.string.dc_guide_bind_connecting);

                break;
            case STATE_CONNECT_FAILED:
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
                hideAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_fail);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryButton.setText(R.string.retry);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry after a connect failure posts CONNECTING_CODE with arg1 0, which
                        // calls startConnect again and replays the animation from the start.
                        handler.sendEmptyMessage(CONNECTING_CODE);
                    }
                });

                break;
            case STATE_CONNECT_SUCCESS:
                setTitle(R.string.dc_guide_bind_connect_success);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                // Only the success state shows the enter button. Its action is supplied from
                // outside through setEnterClickListener.
                enterButton.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                hideAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success);
                statusInfo.setText(R.string.dc_guide_bind_connect_success);
                break;
        }
    }

    public void setEnterClickListener(View.OnClickListener l) {
        enterButton.setOnClickListener(l);
    }

    /**
     * Fades the auth info in from 20% to full alpha over 100 ms. It acts only when the container
     * is not already visible, so the call on every progress tick does not restart the fade.
     */
    private void showAuthInfo() {
        if (authInfoContainer.getVisibility() != View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.2f, 1f);
            animation.setDuration(100);
            authInfoContainer.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * Counterpart of showAuthInfo. It acts only while the container is visible, so repeated calls
     * from the non-progress states change nothing.
     */
    private void hideAuthInfo() {
        if (authInfoContainer.getVisibility() == View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.GONE);
            AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
            animation.setDuration(100);
            authInfoContainer.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * Returns true only when Wi-Fi is connected to a network whose SSID contains the plugin's
     * prefix and whose BSSID passes the MAC check. On every false path it has already opened
     * ConectErrorActivity or a dialog.
     */
    public boolean checkWifiConnection() {
        if (SystemUtils.isWifiConnected(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID().toLowerCase();//mac地址小写

            // The SSID is matched with contains, so quotes around the name do not stop a match.
            if (TextUtils.isEmpty(ssid) || !ssid.contains(DeviceUtils.getSsidPrefix(getPluginName()))) {
                startActivity(createIntent(ConectErrorActivity.class));
                return false;
            }
            //无法获取mac地址，可能缺少定位权限
            if (DeviceUtils.isInvalidMac(bssid)) {
                // The dialog cannot be cancelled, so the user must pick a button. Both buttons end
                // the guide; the positive one first opens the app's settings page.
                CustomDialog dialog = new CustomDialog(this);
                dialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                dialog.setCancelable(false);
                dialog.setNegativeButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGuide(true);
                    }
                });
                dialog.setPositiveButton(getString(R.string.goto_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtils.gotoAppSettings(BindActivity.this);
                        exitGuide(true);
                    }
                });
                dialog.show();
                return false;
            }

            // The nickname ends with the last two bytes of the BSSID, without the colon between
            // them. Example: aa:bb:cc:dd:ee:ff has length 17; substring(12, 14) is ee and
            // substring(15) is ff, giving the default name plus -eeff. The BSSID needs at least
            // five characters, or substring throws.
            String nickName = DeviceUtils.getDefaultDeviceName(this, getPluginName()) + "-" + bssid.substring(bssid.length() - 5, bssid.length() - 3) +
                    bssid.substring(bssid.length() - 2);
            // The device id and the connect info's BSSID are both the lower-cased BSSID.
            presenter.getDevice().setDeviceId(bssid);
            presenter.getDevice().setSsid(ssid);
            presenter.getDevice().setNickName(nickName);

            presenter.getConnectInfo().setBssid(bssid);

            return true;
        } else {
            startActivity(createIntent(ConectErrorActivity.class));
            return false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // super.handleMessage still runs after cancel; only this class's own handling stops.
        if (cancelled) {
            return;
        }

        switch (msg.what) {
            case PROGRESS_CODE:
                int progress = msg.arg1;
                // arg1 0 means start: show the empty bar, call startAuth, then tick every 300 ms
                // up to 100. Past 100 nothing is re-posted and this branch never ends the phase;
                // leaving it depends on the outcome codes.
                if (progress <= 0) {
                    setState(STATE_PROGRESS, 0);
                    presenter.startAuth();
                    handler.sendMessageDelayed(handler.obtainMessage(PROGRESS_CODE, 1, 0), 300);
                } else if (progress <= 100) {
                    setState(STATE_PROGRESS, progress);
                    handler.sendMessageDelayed(handler.obtainMessage(PROGRESS_CODE, progress + 1, 0), 300);
                }
                break;
            case AUTH_TIMEOUT_CODE:
                // Pending ticks are removed so that a queued progress message cannot switch the
                // screen back to the countdown after the failure is shown.
                handler.removeMessages(PROGRESS_CODE);
                setState(STATE_AUTH_TIMEOUT, 0);
                break;
            case AUTH_DENIED_CODE:
                handler.removeMessages(PROGRESS_CODE);
                setState(STATE_AUTH_DENIED, 0);
                break;
            case CONNECTING_CODE:
                int progressC = msg.arg1;
                // Starting the connect phase stops any auth ticks, calls startConnect, and
                // animates in steps of 5 every 50 ms, so 5, 10, ... 100 takes about one second.
                // The tick after 100 (105) shows success only if the success code has already
                // arrived.
                if (progressC <= 0) {
                    handler.removeMessages(PROGRESS_CODE);
                    setState(STATE_CONNECTING, 0);
                    presenter.startConnect();
                    handler.sendMessageDelayed(handler.obtainMessage(CONNECTING_CODE, 5, 0), 60);
                } else if (progressC <= 100) {
                    setState(STATE_CONNECTING, progressC);
                    handler.sendMessageDelayed(handler.obtainMessage(CONNECTING_CODE, progressC + 5, 0), 50);
                }else {
                    if (connected) {
                        setState(STATE_CONNECT_SUCCESS, 0);
                    }
                }
                break;
            case CONNECT_FAILED_CODE:
                // Dropping the pending animation ticks keeps them from overwriting the failure
                // screen.
                handler.removeMessages(CONNECTING_CODE);
                setState(STATE_CONNECT_FAILED, 0);
                break;
            case CONNECT_SUCCESS_CODE:
                // connected is set before the queue is checked. If ticks are still queued, the
                // tick after 100 shows success, so success appears when the animation ends rather
                // than midway.
                connected = true;
                presenter.onConnectSuccess();
                if (!handler.hasMessages(CONNECTING_CODE)) {
                    setState(STATE_CONNECT_SUCCESS, 0);
                }
                break;
        }
    }
}
