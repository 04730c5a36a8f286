/*
 * Drives the Bluetooth LE binding of a dashcam: it connects to the MAC passed in, asks the device
 * for an auth challenge, has a server answer it, sends that answer back, then stores the device
 * and hands the live session to a device helper. Each asynchronous callback posts one MSG_ code to
 * handler, and handleMessage turns it into a STATE_ value via updateState, which redraws the
 * screen and may start the next step. The fields state, bleSession, authInfo and authChallenge are
 * shared between the steps and are filled in that order. A shared retry listener re-posts the
 * message for the step that failed, and the finished flag stops all further handling.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.nano.MessageNano;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.offlinedevice.ChallengeAuth;
import com.mibetro.dashcam.ble.BleConstants;
import com.mibetro.dashcam.ble.CommandCallback;
import com.mibetro.dashcam.ble.DashcamBleDevice;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.AuthChallengeResponse;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.message.proto.SystemMessages;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Acks;
import com.mibetro.dashcam.message.proto.AuthMessages;
import com.mibetro.dashcam.message.Toggles;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.ref.WeakReference;

/**
 * Holds one binding attempt for the single device named by the intent or the restored state.
 */
public class BleBindActivity extends GuideBaseActivity {

    /**
     * The public STATE_ values run 0 to 7 in flow order and share their numbers with the MSG_
     * codes; updateState compares them numerically, so reordering them changes which states may
     * replace a connect failure.
     */
    public static final int STATE_UPLOADING = 5;

    public static final int STATE_UPLOAD_FAILED = 6;

    public static final int STATE_SUCCESS = 7;

    /**
     * MSG_ codes are what callbacks post to handler; handleMessage maps each to the STATE_ with
     * the same number, and MSG_CONNECTING, MSG_AUTH_PROGRESS with arg1 0, MSG_UPLOADING and
     * MSG_SUCCESS also start work.
     */
    private static final int MSG_CONNECTING = 0;


    private static final int MSG_CONNECT_FAILED = 1;


    /**
     * Carries a tick count in arg1: 0 starts a fresh auth request, 1 to 100 only advance the
     * progress ring.
     */
    private static final int MSG_AUTH_PROGRESS = 2;


    private static final int MSG_AUTH_DENIED = 3;


    private static final int MSG_AUTH_TIMEOUT = 4;


    private static final int MSG_UPLOADING = 5;


    private static final int MSG_UPLOAD_FAILED = 6;


    private static final int MSG_SUCCESS = 7;


    /**
     * Extra and saved-state keys; onCreate reads the same four keys from either the saved Bundle
     * or the launching intent.
     */
    public static final String BLE_DEVICE_TYPE_KEY = "ble_device_type";

    public static final String BLE_DEVICE_MODEL_KEY = "ble_device_model";

    public static final String BLE_DEVICE_CHANNEL_KEY = "ble_device_channel";

    public static final String BLE_DEVICE_MAC_KEY = "ble_device_mac";

    public static final int STATE_CONNECTING = 0;

    public static final int STATE_CONNECT_FAILED = 1;

    public static final int STATE_AUTH_PROGRESS = 2;

    public static final int STATE_AUTH_DENIED = 3;

    public static final int STATE_AUTH_TIMEOUT = 4;

    /**
     * Current STATE_ value, read by the retry listener, isUploading and isConnecting;
     * ConnectStateWatcher can also set it without a redraw.
     */
    private int state = STATE_CONNECTING;


    private View progressContainer;

    private RoundProgressBar progressBar;

    private View progressText;

    private TextView timerText;

    private ImageView statusIcon;

    private TextView statusInfo;

    private TextView statusConnecting;

    private TextView statusWarn;

    private View enterButton;

    private View buttonContainer;

    private TextView cancelButton;

    private TextView retryButton;

    private View authSyncFailView;
    private View authSyncRetryView;

    /**
     * Created in connectDevice and reused on reconnect when the address matches; every request
     * method sends over it, so they only work after a successful connect.
     */
    private DashcamBleDevice bleSession;

    /**
     * One watcher instance, so the same object is added and removed in registerConnectListener and
     * unregisterConnectListener.
     */
    private final ConnectStateWatcher connectStateWatcher = new ConnectStateWatcher(this);

    /**
     * Filled only in saveDeviceAndFinish; the enter button serializes it to JSON for the next
     * guide step.
     */
    private DBDevice device = new DBDevice();

    private int deviceType;
    private int deviceModel;
    private long deviceChannel;
    private String deviceMac;

    /**
     * Challenge received from the dashcam in requestAuthStatus, with wifiMac lower-cased;
     * fetchAuthChallenge, the enter button and saveDeviceAndFinish all read it, so they rely on
     * auth having reached the challenge step.
     */
    private AuthMessages.AuthChallenge authInfo;

    /**
     * Server answer to the challenge; supplies the response body sent to the device, the BT AES
     * key and the wifi public key.
     */
    private AuthChallengeResponse authChallenge;

    private DeviceDbService deviceRepository;

    /**
     * Set by markFinished; once true, handleMessage and updateState return at once, so late
     * callbacks change nothing.
     */
    private boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_ble_bind);
        setTitle(R.string.dc_guide_bind_title);
        // A restored Bundle wins over the intent so a recreated activity binds the same device.
        if (savedInstanceState != null) {
            this.deviceType = savedInstanceState.getInt(BLE_DEVICE_TYPE_KEY);
            this.deviceModel = savedInstanceState.getInt(BLE_DEVICE_MODEL_KEY);
            this.deviceChannel = savedInstanceState.getLong(BLE_DEVICE_CHANNEL_KEY);
            this.deviceMac = savedInstanceState.getString(BLE_DEVICE_MAC_KEY);

        } else {
            this.deviceType = getIntent().getIntExtra(BLE_DEVICE_TYPE_KEY, 0);
            this.deviceModel = getIntent().getIntExtra(BLE_DEVICE_MODEL_KEY, 0);
            this.deviceChannel = getIntent().getLongExtra(BLE_DEVICE_CHANNEL_KEY, 0);
            this.deviceMac = getIntent().getStringExtra(BLE_DEVICE_MAC_KEY);
        }
        // deviceMac is upper-cased once here and used in that form for every BluetoothManager call
        // and in the saved record; a missing MAC extra makes this line throw.
        this.deviceMac = this.deviceMac.toUpperCase();
        // When no plugin name came in, it is derived from the device type and model so
        // getPluginName has a value for the nickname and the next guide step.
        if (TextUtils.isEmpty(getPluginName())) {
            DeviceType deviceType=new DeviceType();
            deviceType.setType(this.deviceType);
            deviceType.setModule(this.deviceModel);
            setPluginName(DashCamUtils.getPluginForType(this,deviceType).getPlugin());
        }
        deviceRepository = DeviceDbService.getInstance(this);
        // Views are bound before the first message is handled, since updateState touches them.
        initViews();
        // Starts the flow: MSG_CONNECTING shows the connecting layout and calls connectDevice.
        handler.sendEmptyMessage(MSG_CONNECTING);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is removed first so the disconnect below is not reported back to this
        // finishing activity.
        unregisterConnectListener();
        // bleSession is null after a successful bind, so only an unfinished attempt is reset and
        // disconnected; the disconnect result is ignored.
        if (this.bleSession != null) {
            bleSession.reset();
            BluetoothManager.get().disconnect(this.deviceMac, new BleResponse<Void>() {
                @Override
                public void onResponse(Void code) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the four inputs under the keys onCreate reads; deviceMac is already upper-cased
        // at this point.
        super.onSaveInstanceState(outState);
        outState.putInt(BLE_DEVICE_TYPE_KEY, this.deviceType);
        outState.putInt(BLE_DEVICE_MODEL_KEY, this.deviceModel);
        outState.putLong(BLE_DEVICE_CHANNEL_KEY, this.deviceChannel);
        outState.putString(BLE_DEVICE_MAC_KEY, this.deviceMac);
    }

    /**
     * Binds views and wires buttons: cancel acts as back, one retry listener serves both retry
     * views, and enter moves on to wifi setup.
     */
    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusWarn = (TextView) findViewById(R.id.status_warn);
        statusConnecting = (TextView) findViewById(R.id.status_connecting);
        enterButton = findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = (TextView) findViewById(R.id.cancel);
        retryButton = (TextView) findViewById(R.id.retry);
        authSyncFailView = findViewById(R.id.auth_sync_fail);
        authSyncRetryView = findViewById(R.id.auth_sync_retry);
        cancelButton.setOnClickListener(v -> onBackPressed());
        // Retry re-posts the message that restarts the failed step: a connect failure reconnects,
        // a denied or timed-out auth asks the device again with arg1 0, and an upload failure asks
        // the server again with the stored authInfo. Any other state ignores the click.
        View.OnClickListener retryListener = v -> {
            if (state == STATE_CONNECT_FAILED) {
                handler.sendEmptyMessage(MSG_CONNECTING);
            } else if (state == STATE_AUTH_DENIED || state == STATE_AUTH_TIMEOUT) {
                handler.sendEmptyMessage(MSG_AUTH_PROGRESS);
            } else if (state == STATE_UPLOAD_FAILED) {
                handler.sendEmptyMessage(MSG_UPLOADING);
            }
        };
        retryButton.setOnClickListener(retryListener);
        authSyncRetryView.setOnClickListener(retryListener);
        // Enter is only shown in STATE_SUCCESS, after saveDeviceAndFinish has filled device and
        // authInfo is set.
        enterButton.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putString("device", JSON.toJSONString(device));
            // The first argument is 1 when the device reported a password and 0 otherwise.
            WifiConnectParam wifiParam = new WifiConnectParam(authInfo.hasPassword ? 1 : 0, device.getWifiMac(), device.getDeviceId(), extras);
            StepOneActivity.startGuideWithParam(BleBindActivity.this,
                    getPluginName(),
                    wifiParam);
            exitGuide(false);
        });
    }

    /**
     * Opens the GATT link; both outcomes are posted to handler rather than handled inline.
     */
    private void connectDevice() {
        // Drop a session that belongs to another device
        if (this.bleSession != null && !this.bleSession.getDeviceName().equalsIgnoreCase(deviceMac)) {
            this.bleSession.reset();
            this.bleSession = null;
        }
        if (this.bleSession == null) {
            this.bleSession = new DashcamBleDevice(this.deviceMac);
        }
        // An existing session is kept when it is for the same address. The last argument is chosen
        // from BleConstants.isSupportedModel().
        BluetoothManager.get().connectBle(deviceMac, false, BleConstants.CHANNEL_UUID_PAIRS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt code) {
                // The session is started before MSG_AUTH_PROGRESS is posted; sendEmptyMessage
                // leaves arg1 at 0, so the handler sends a fresh auth request over this session.
                bleSession.onStart();
                handler.sendEmptyMessage(MSG_AUTH_PROGRESS);
                // Connection state is watched only after a successful connect, so a later drop can
                // mark the attempt failed.
                registerConnectListener();
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        }, BleConstants.isSupportedModel() ? 23 : 0);
    }

    /**
     * Holds the activity weakly so the listener registered with BluetoothManager does not keep a
     * destroyed activity reachable.
     */
    private static class ConnectStateWatcher implements BluetoothConnectStateListener {

        private final WeakReference<BleBindActivity> activityRef;

        public ConnectStateWatcher(BleBindActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onConnectStateChanged(String mac, int status) {
            BleBindActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only status 0 for this exact MAC string counts; it sets the state field without
            // posting a message or redrawing, so the next retry click takes the connect-failed
            // branch and reconnects, and until then updateState keeps the field at
            // STATE_CONNECT_FAILED for any later state of 2 or above.
            if (mac != null && mac.equals(activity.deviceMac) && status == 0) {
                activity.unregisterConnectListener();
                activity.state = STATE_CONNECT_FAILED;
            }
        }
    }

    private void registerConnectListener() {
        BluetoothManager.get().addConnectStatusListener(this.deviceMac, this.connectStateWatcher);
    }

    private void unregisterConnectListener() {
        BluetoothManager.get().removeConnectStatusListener(this.deviceMac, this.connectStateWatcher);
    }

    /**
     * Asks the dashcam for its auth status with the current user id; the reply decides between
     * denied, challenge received and timeout.
     */
    private void requestAuthStatus() {
        Envelope.Request2 protocolRequest = new Envelope.Request2();
        protocolRequest.requestId = 1;
        protocolRequest.retryCount = 1;

        AuthMessages.AuthRequest userInfo = new AuthMessages.AuthRequest();
        userInfo.userId = BaseApplication.from(this).getCurrentUser().userID;
        Acks.Acknowledgement wrapper = new Acks.Acknowledgement();
        wrapper.setAuthRequest(userInfo);
        protocolRequest.setAck(wrapper);
        // The 30 000 ms timeout spans the same time as the progress ticker: 100 ticks of 300 ms
        // take 30 s, and the timer text counts 0 to 30 over that span.
        bleSession.sendRequest(3, MessageNano.toByteArray(protocolRequest), true,
                new CommandCallback(protocolRequest.requestId, protocolRequest.retryCount) {
                    @Override
                    public void onSuccess(Envelope.Request2 ack) {
                        // Checked in this order: an echoed AuthRequest with userId 0 means denied,
                        // a challenge moves on to the server step, and anything else, including a
                        // reply with no ack, is shown as a timeout.
                        if (ack.getAck() != null && ack.getAck().getAuthRequest() != null && ack.getAck().getAuthRequest().userId == 0) {
                            handler.sendEmptyMessage(MSG_AUTH_DENIED);
                        } else if (ack.getAck() != null && ack.getAck().getChallenge() != null) {
                            authInfo = ack.getAck().getChallenge();
                            // Lower-cased once here so the server request and the stored record
                            // use the same form.
                            authInfo.wifiMac = authInfo.wifiMac.toLowerCase();
                            handler.sendEmptyMessage(MSG_UPLOADING);
                        } else {
                            handler.sendEmptyMessage(MSG_AUTH_TIMEOUT);
                        }
                    }

                    @Override
                    public void onError(int code, Envelope.Request2 protocolRequest) {
                        handler.sendEmptyMessage(MSG_AUTH_TIMEOUT);
                    }
                }, 30 * 1000);
    }

    /**
     * Forwards the server's answer to the device and, on acceptance, gives the session the
     * server's BT AES key.
     */
    private void sendAuthChallengeResponse(AuthChallengeResponse response) {
        Envelope.Request2 protocolRequest = new Envelope.Request2();
        protocolRequest.requestId = 1;
        protocolRequest.retryCount = 2;
        SystemMessages.SystemInfo clientInfo = new SystemMessages.SystemInfo();
        clientInfo.platform = 0;
        clientInfo.osVersion = Build.VERSION.SDK_INT;
        AuthMessages.AuthChallenge authBody = new AuthMessages.AuthChallenge();
        // The server body arrives as Base64 text and is decoded to raw bytes for the protobuf
        // field.
        authBody.data = Base64.decode(response.getChallengeRespBody(), Base64.DEFAULT);
        authBody.systemInfo = clientInfo;
        Acks.Acknowledgement ack = new Acks.Acknowledgement();
        ack.setAuthChallenge(authBody);
        protocolRequest.setAck(ack);
        bleSession.sendRequest(3, MessageNano.toByteArray(protocolRequest), true,
                new CommandCallback(protocolRequest.requestId, protocolRequest.retryCount) {
                    @Override
                    public void onSuccess(Envelope.Request2 ack) {
                        // A reply that carries an AuthRequest is treated as rejection; any other
                        // successful reply counts as acceptance.
                        if (ack.getAck() != null && ack.getAck().getAuthRequest() != null) {
                            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        } else {
                            // The key is set before MSG_SUCCESS is posted, so the session handed
                            // over in saveDeviceAndFinish already holds it.
                            bleSession.setEncryptKey(response.getBtAesKey());
                            handler.sendEmptyMessage(MSG_SUCCESS);
                        }
                    }

                    @Override
                    public void onError(int code, Envelope.Request2 protocolRequest) {
                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                });
    }

    /**
     * Sends an enabled toggle with request id 4 and first argument 2 without waiting on the
     * outcome; both callbacks ignore the result.
     */
    private void sendCancelRequest() {
        Envelope.Request2 protocolRequest = new Envelope.Request2();
        protocolRequest.requestId = 4;
        protocolRequest.retryCount = 1;

        Toggles.Toggle toggles = new Toggles.Toggle();
        toggles.setEnabled(true);
        protocolRequest.setToggle(toggles);
        bleSession.sendRequest(2, MessageNano.toByteArray(protocolRequest), false,
                new CommandCallback(protocolRequest.requestId, protocolRequest.retryCount) {
                    @Override
                    public void onSuccess(Envelope.Request2 ack) {
                    }

                    @Override
                    public void onError(int code, Envelope.Request2 protocolRequest) {
                    }
                });
    }

    /**
     * Records the new state and redraws; the switch uses the parameter, so the screen follows the
     * requested state even when the guard keeps the field at STATE_CONNECT_FAILED.
     */
    private void updateState(int state, int progress) {
        if (this.finished) {
            return;
        }
        // After a connect failure only the connecting states may replace it
        if (this.state == BleBindActivity.STATE_CONNECT_FAILED) {
            if (state < BleBindActivity.STATE_AUTH_PROGRESS) {
                this.state = state;
            }
        } else {
            this.state = state;
        }
        // Cases set the visibility of the shared views explicitly, since views left visible by the
        // previous layout would otherwise stay on screen.
        switch (state) {
            case STATE_CONNECTING:
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryView.setVisibility(View.GONE);
                startStatusAnimation();
                statusInfo.setText(R.string.dc_ble_guide_bind_connecting);
                statusConnecting.setText(R.string.dc_ble_guide_bind_connecting_tip);
                break;
            case STATE_CONNECT_FAILED:
                stopStatusAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryView.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                retryButton.setText(R.string.retry);
                break;
            case STATE_AUTH_PROGRESS:
                stopStatusAnimation();
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryView.setVisibility(View.GONE);
                progressBar.setProgress(progress);
                // Progress runs 0 to 100 and the timer shows seconds out of 30: progress 50 gives
                // 50 * 30 / 100 = 15 and progress 100 gives 30; integer division drops fractions,
                // so progress 3 still shows 0.
                timerText.setText(String.valueOf(progress * 30 / 100));
                statusInfo.setText(R.string.dc_guide_bind_auth_info3);
                statusConnecting.setText(R.string.dc_guide_bind_auth_info1);
                statusWarn.setText(R.string.dc_70mai_guide_bind_auth_info4);
                break;
            case STATE_AUTH_DENIED:
            case STATE_AUTH_TIMEOUT:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryView.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                // Denied and timeout share one layout and differ only in the message.
                statusInfo.setText(state == STATE_AUTH_DENIED ? R.string.dc_guide_bind_auth_deny : R.string.dc_guide_bind_auth_timeout);
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                break;
            case STATE_UPLOADING:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryView.setVisibility(View.GONE);
                startStatusAnimation();
                statusInfo.setText(R.string.dc_ble_guide_bind_uploading);
                statusConnecting.setText(R.string.dc_ble_guide_bind_connecting_tip);
                break;
            case STATE_UPLOAD_FAILED:
                stopStatusAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                // Upload failure uses its own fail and retry views instead of the button row; the
                // retry view shares the retry listener.
                authSyncFailView.setVisibility(View.VISIBLE);
                authSyncRetryView.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.dc_ic_ble_upload_fail);
                statusInfo.setText(R.string.dc_ble_guide_bind_upload_fail);
                break;
            case STATE_SUCCESS:
                stopStatusAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryView.setVisibility(View.GONE);
                // Enter is made visible only here, and no case of updateState hides it again.
                enterButton.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                statusConnecting.setText(R.string.dc_ble_guide_bind_connect_info);
                break;
        }
    }

    /**
     * Swaps in the refresh icon on every call but starts a rotation only when none is attached, so
     * repeated calls from connecting and uploading do not restart it.
     */
    public void startStatusAnimation() {
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // Spins around the icon centre, one turn per 1000 ms, until stopStatusAnimation clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(rotateAnimation);
    }

    public void stopStatusAnimation() {
        // Clearing the animation lets the warn, fail or success icons set afterwards show without
        // rotating.
        statusIcon.clearAnimation();
    }

    /**
     * Sends the device's challenge to the server through ChallengeAuth; the answer goes straight
     * to sendAuthChallengeResponse, and a null answer or any error ends in MSG_UPLOAD_FAILED.
     */
    private void fetchAuthChallenge() {
        ChallengeAuth challengeAuth = new ChallengeAuth(this, new ResponseListener<AuthChallengeResponse>() {
            @Override
            public void onResponse(AuthChallengeResponse code) {
                if (code != null) {
                    authChallenge = code;
                    sendAuthChallengeResponse(authChallenge);
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Error code 502006 additionally shows the dc_current_environment_no_such_device
                // message before the usual failure.
                if (code == 502006) {
                    showSnack(getString(R.string.dc_current_environment_no_such_device));
                }
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        });
        // Uses the upper-cased BLE MAC plus the wifi MAC, SSID and device id from authInfo, and
        // the challenge bytes as URL-safe Base64; authInfo must already be set by
        // requestAuthStatus.
        challengeAuth.challengeAuth(deviceMac, authInfo.wifiMac, authInfo.ssid, authInfo.deviceId, Base64.encodeToString(authInfo.data, Base64.URL_SAFE));
    }

    /**
     * Stops the flow for good: handleMessage and updateState ignore everything after this.
     */
    public void markFinished() {
        this.finished = true;
    }

    /**
     * True only while the server challenge step runs.
     */
    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }

    /**
     * True while the device-side auth step with the progress ring runs.
     */
    public boolean isConnecting() {
        return state == STATE_AUTH_PROGRESS;
    }

    /**
     * Persists the bound device and hands the open session to a new DashcamDeviceHelper registered
     * with DeviceSessionFactory; needs authInfo and authChallenge from the earlier steps.
     */
    public void saveDeviceAndFinish() {
        // Resets MainActivity's static connect key and stores the server's wifi public key there.
        MainActivity.connectKey = null;
        MainActivity.wifiPublicKey = authChallenge.getWifiPublicKey();
        String wifiMac = authInfo.wifiMac.toLowerCase();
        // The nickname is the name DashCamUtils.getPluginName returns plus the last four MAC
        // characters without the colon: for a 17-character MAC ending in ab:cd, substring(12, 14)
        // gives ab and substring(15) gives cd, so the nickname ends in -abcd; a MAC shorter than 5
        // characters would throw.
        String nickname = DashCamUtils.getPluginName(this, getPluginName()) + "-" + wifiMac.substring(wifiMac.length() - 5, wifiMac.length() - 3) + wifiMac.substring(wifiMac.length() - 2);
        device.setDeviceId(authInfo.deviceId);
        device.setSsid(authInfo.ssid);
        device.setNickName(nickname);
        device.setBtMac(deviceMac);
        device.setWifiMac(wifiMac);
        device.setBtAesKey(authChallenge.getBtAesKey());
        device.setWifiPublicKey(authChallenge.getWifiPublicKey());
        device.setUserId(BaseApplication.from(this).getCurrentUser().getUserID());
        device.setType(deviceType);
        device.setModule(deviceModel);
        device.setChannel(deviceChannel);
        device.setBindTime(System.currentTimeMillis());
        device.setLocalData(false);
        deviceRepository.saveDevice(device);
        // The helper receives the authenticated session before it is registered with
        // DeviceSessionFactory.
        DashcamDeviceHelper helper = new DashcamDeviceHelper(device);
        helper.onChannelReady(bleSession);
        DeviceSessionFactory.getInstance().register(helper);
        DashCamUtils.postAutoRefresh(this);
        // The session now belongs to the helper and must not be reset on destroy
        bleSession = null;
    }

    /**
     * Every callback posts here, so this is the one place the flow advances; the finished check
     * comes after the base handling, so nothing below runs once markFinished has been called.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.finished) {
            return;
        }
        switch (msg.what) {
            case MSG_CONNECTING:
                updateState(STATE_CONNECTING, 0);
                connectDevice();
                break;
            case MSG_CONNECT_FAILED:
                updateState(STATE_CONNECT_FAILED, 0);
                break;
            case MSG_AUTH_PROGRESS:
                // arg1 is 0 for sendEmptyMessage, which starts a new auth request and the ticker;
                // 1 to 100 advance the ring every 300 ms, and 101 falls through both branches,
                // ending the ticker after about 30 s.
                int progress = msg.arg1;
                if (progress <= 0) {
                    updateState(STATE_AUTH_PROGRESS, 0);
                    requestAuthStatus();
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTH_PROGRESS, 1, 0), 300);
                } else if (progress <= 100) {
                    updateState(STATE_AUTH_PROGRESS, progress);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTH_PROGRESS, progress + 1, 0), 300);
                }
                break;
            case MSG_AUTH_DENIED:
                // Pending ticks are removed here, and for timeout and uploading below, so the
                // progress layout does not overwrite the result.
                handler.removeMessages(MSG_AUTH_PROGRESS);
                updateState(STATE_AUTH_DENIED, 0);
                break;
            case MSG_AUTH_TIMEOUT:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                updateState(STATE_AUTH_TIMEOUT, 0);
                break;
            case MSG_UPLOADING:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                // A retry from upload failure comes here again and reuses authInfo, without asking
                // the device for a new challenge.
                fetchAuthChallenge();
                updateState(STATE_UPLOADING, 0);
                break;
            case MSG_UPLOAD_FAILED:
                updateState(STATE_UPLOAD_FAILED, 0);
                break;
            case MSG_SUCCESS:
                // The device is saved and the session handed over before the success layout shows
                // the enter button, whose click reads device.
                saveDeviceAndFinish();
                updateState(STATE_SUCCESS, 0);
                break;
        }
    }
}
