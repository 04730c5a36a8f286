/*
 * Drives one dashcam's BLE session through connect, authenticate and ready, holding the state that
 * listeners observe. connect() opens the GATT link, onConnected() builds the channel and calls
 * authSync(), which either finishes with the stored key or, when the device answers with a
 * challenge, relays it through ChallengeAuth in startAuth() and returns the answer in
 * sendAuthResult(), which stores the new key. Every transition goes through setState(), which
 * blocks jumps out of DISCONNECTED, cancels channel work on disconnect and notifies listeners. On
 * connection the session activates itself in DeviceSessionFactory, which disconnects any other
 * active device.
 */
package com.mibetro.dashcam.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.offlinedevice.ChallengeAuth;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.message.Acks;
import com.mibetro.dashcam.message.proto.AuthMessages;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.proto.SystemMessages;
import com.mibetro.dashcam.model.AuthChallengeResponse;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DashcamDeviceHelper {
    private static final String TAG = "BleDeviceModel";
    private int state = BleConstants.STATE_DISCONNECTED;
    /**
     * Null until onConnected() or onChannelReady(), and again after disconnect(); the auth
     * requests and setEncryptKey calls go through it.
     */
    private DashcamBleDevice channel;
    private List<StateListener> stateListeners = new ArrayList<>();
    private String deviceId;
    private String btMac;
    private String wifiMac;
    private String ssid;
    /**
     * Key from the stored device record; replaced by the key in the challenge response once
     * sendAuthResult() succeeds.
     */
    private String btAesKey;

    /**
     * Link-status listener for btMac; status 2 counts as connected. It acts only when the report
     * disagrees with state, apart from a disconnect reported while CONNECTING. E.g. state
     * CONNECTED (4) with status 0: connected is false, 4 > 1 is true, so they disagree and state
     * becomes DISCONNECTED. State CONNECTING with status 2 also disagrees, but status is not 0, so
     * nothing changes.
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {

        @Override
        public void onConnectStateChanged(String mac, int status) {
            // Reports for other addresses are dropped; btMac is upper-cased, so the reported mac
            // must match in that case.
            if(mac == null || !mac.equals(btMac)){
                return;
            }
            boolean connected = status == 2;
            // 上报的连接状态与当前状态一致
            if (connected == (state > BleConstants.STATE_CONNECTING)) {
                AppLog.logInfo(String.format("%s ble onConnectStatusChanged is same :%s,%b,status==%d", TAG,mac, connected, state));
                // Here a disconnect was reported while still CONNECTING (1 is not > 1), so the
                // attempt falls back to DISCONNECTED.
                if(state == BleConstants.STATE_CONNECTING){
                    setState(BleConstants.STATE_DISCONNECTED);
                }
                return;
            }
            AppLog.logInfo(TAG, String.format("ble onConnectStatusChanged:%s,%b", mac, connected));
            if (status == 0) {
                setState(BleConstants.STATE_DISCONNECTED);
            }
        }
    };

    private void addConnectListener(){
        BluetoothManager.get().addConnectStatusListener(btMac, connectStateListener);
    }

    private void removeConnectListener(){
        BluetoothManager.get().removeConnectStatusListener(btMac, connectStateListener);
    }

    public DashcamDeviceHelper(DBDevice device) {
        this.deviceId = device.getDeviceId();
        // Upper-cased so it matches the addresses compared in connectStateListener; getBtMac()
        // must be non-null.
        this.btMac = device.getBtMac().toUpperCase();
        this.wifiMac = device.getWifiMac();
        this.ssid = device.getSsid();
        this.btAesKey = device.getBtAesKey();
    }

    public int getState() {
        return state;
    }

    public void addStateListener(StateListener l) {
        // Any existing registration of the same instance, compared by reference, is removed before
        // appending, so a listener is never called twice and re-adding it moves it to the end.
        Iterator<StateListener> it = stateListeners.iterator();
        while (it.hasNext()) {
            if (it.next() == l) {
                it.remove();
            }
        }
        stateListeners.add(l);
    }

    public void removeStateListener(StateListener listenter) {
        Iterator<StateListener> it = stateListeners.iterator();
        while (it.hasNext()) {
            if (it.next() == listenter) {
                it.remove();
            }
        }
    }

    public DashcamBleDevice getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Starts authentication by sending the user id, both plain and encrypted with btAesKey. It
     * needs channel to be set and is called from onConnected() and from connect() in AUTH_FAILED.
     */
    private void authSync() {
        AppLog.logInfo(TAG, "to authSync");
        setState(BleConstants.STATE_AUTHING);
        UserToken userToken = BaseApplication.from(BaseApplication.getAppContext()).getCurrentUser();
        // Without a signed-in user no request is sent and the session fails auth.
        if (userToken == null) {
            setState(BleConstants.STATE_AUTH_FAILED);
            return;
        }

        Envelope.Request2 request = new Envelope.Request2();
        // requestId 1 with retryCount 3 is what this request's CommandCallback matches the reply
        // against, which keeps it apart from sendAuthResult's retryCount 2.
        request.requestId = 1;
        request.retryCount = 3;
        SystemMessages.SystemInfo systemInfo = new SystemMessages.SystemInfo();
        systemInfo.platform = 0;
        systemInfo.osVersion = android.os.Build.VERSION.SDK_INT;

        byte[] encryptedUserId = new byte[0];
        // If encryption throws, the request still goes out with an empty encryptedUserId.
        try {
            encryptedUserId = DeviceAesCrypt.encrypt(btAesKey, String.valueOf(userToken.userID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AuthMessages.AuthRequest authRequest = new AuthMessages.AuthRequest();
        authRequest.encryptedUserId = encryptedUserId;
        authRequest.userId = userToken.userID;
        authRequest.systemInfo = systemInfo;

        Acks.Acknowledgement ack = new Acks.Acknowledgement();
        ack.setAuthRequest(authRequest);
        request.setAck(ack);
        channel.sendRequest(3, MessageNano.toByteArray(request), true, new CommandCallback(request.requestId,request.retryCount) {
            @Override
            public void onSuccess(Envelope.Request2 response) {
                AppLog.logInfo(TAG, "authSync:" + new Gson().toJson(response));
                // Three outcomes: a challenge starts the server round trip; an error fails auth,
                // with code 4 only logged; a reply with neither means the stored key was accepted,
                // so it is installed on the channel and the session becomes CONNECTED.
                if ((response.getAck()) != null && (response.getAck().getChallenge()) != null) {
                    startAuth(response.getAck().getChallenge());
                } else if (response.getAck() != null && response.getAck().getError() != null) {
                    if(response.getAck().getError().code == 4){
                        AppLog.logInfo(TAG,"USER_ID_NOT_MATCH");
                    }
                    setState(BleConstants.STATE_AUTH_FAILED);
                } else {
                    channel.setEncryptKey(btAesKey);
                    setState(BleConstants.STATE_CONNECTED);
                }
            }

            @Override
            public void onError(int errorCode, Envelope.Request2 request2) {
                AppLog.logInfo(TAG, "authSync fail:" + errorCode + ((request2 != null) ? " p:" + new Gson().toJson(request2) : ""));
                setState(BleConstants.STATE_AUTH_FAILED);
            }
        });
    }

    /**
     * Sends the device challenge, URL-safe Base64 encoded, together with the device identifiers to
     * ChallengeAuth; a non-null response is forwarded to the device, while null or an error fails
     * auth.
     */
    private void startAuth(AuthMessages.AuthChallenge challenge) {
        AppLog.logInfo(TAG, "authStart");
        new ChallengeAuth(BaseApplication.getAppContext(), new ResponseListener<AuthChallengeResponse>() {
            @Override
            public void onResponse(AuthChallengeResponse response) {
                AppLog.logInfo(TAG, "authStart: success");
                if (response != null) {
                    sendAuthResult(response);
                } else {
                    setState(BleConstants.STATE_AUTH_FAILED);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                AppLog.logInfo(TAG, "authStart fail:" + errorCode + "msg:" + message);
                setState(BleConstants.STATE_AUTH_FAILED);
            }
        }).challengeAuth(btMac, wifiMac, ssid, deviceId, Base64.encodeToString(challenge.data, Base64.URL_SAFE));
    }

    private void sendAuthResult(AuthChallengeResponse challengeResponse) {
        AppLog.logInfo(TAG, "sendAuthResult");
        Envelope.Request2 request = new Envelope.Request2();
        request.requestId = 1;
        request.retryCount = 2;
        SystemMessages.SystemInfo systemInfo = new SystemMessages.SystemInfo();
        systemInfo.platform = 0;
        systemInfo.osVersion = android.os.Build.VERSION.SDK_INT;

        AuthMessages.AuthChallenge authChallenge = new AuthMessages.AuthChallenge();
        // The answer body arrives as Base64 text and is decoded with DEFAULT flags into the raw
        // bytes sent to the device.
        authChallenge.data = Base64.decode(challengeResponse.getChallengeRespBody(), Base64.DEFAULT);
        authChallenge.systemInfo = systemInfo;

        Acks.Acknowledgement ack = new Acks.Acknowledgement();
        ack.setAuthChallenge(authChallenge);
        request.setAck(ack);
        channel.sendRequest(3, MessageNano.toByteArray(request), true, new CommandCallback(request.requestId, request.retryCount) {
            @Override
            public void onSuccess(Envelope.Request2 response) {
                AppLog.logInfo(TAG, "sendAuthResult:" + new Gson().toJson(response));
                if ((response.getAck() != null) && (response.getAck().getError() != null)) {
                    setState(BleConstants.STATE_AUTH_FAILED);
                } else {
                    // The response key replaces btAesKey in memory, on the channel and in the
                    // stored record, so a later authSync() uses it; the record is updated only
                    // when loadDevice finds it.
                    btAesKey = challengeResponse.getBtAesKey();
                    channel.setEncryptKey(btAesKey);
                    DeviceDbService mDeviceDbService = DeviceDbService.getInstance(BaseApplication.getAppContext());
                    DBDevice DBDevice = mDeviceDbService.loadDevice(deviceId);
                    if (DBDevice != null) {
                        DBDevice.setBtAesKey(btAesKey);
                        mDeviceDbService.saveDevice(DBDevice);
                    }
                    setState(BleConstants.STATE_CONNECTED);
                }
            }

            @Override
            public void onError(int errorCode, Envelope.Request2 request2) {
                AppLog.logInfo(TAG, "sendAuthResult fail:" + errorCode + ((request2 != null) ? " p:" + new Gson().toJson(request2) : ""));
                setState(BleConstants.STATE_AUTH_FAILED);
            }
        });
    }

    /**
     * Runs once the GATT link is up. It reuses an existing channel or creates one for btMac,
     * starts it and listens for link loss. Activating in the factory before auth disconnects any
     * other active session first.
     */
    private void onConnected() {
        if (channel == null) {
            channel = new DashcamBleDevice(btMac);
        }
        channel.onStart();
        addConnectListener();
        //切换设备连接
        DeviceSessionFactory.getInstance().activate(this);
        authSync();
    }

    /**
     * setState runs while channel is still set, so its pending requests are cancelled before
     * reset(); the result of the system disconnect is ignored.
     */
    public void disconnect() {
        setState(BleConstants.STATE_DISCONNECTED);
        removeConnectListener();
        if(channel != null){
            channel.reset();
            channel = null;
        }
        BluetoothManager.get().disconnect(btMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void data) {

            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    /**
     * Adopts a channel created elsewhere and marks the session ready without calling authSync().
     * CONNECTED takes effect only if the state is already past DISCONNECTED, because setState
     * drops that jump.
     */
    public void onChannelReady(DashcamBleDevice channel) {
        setState(BleConstants.STATE_CONNECTED);
        this.channel = channel;
        addConnectListener();
        //切换设备连接
        DeviceSessionFactory.getInstance().activate(this);
    }

    public void connect() {
        // Only a DISCONNECTED session opens a new link; AUTH_FAILED retries auth over the existing
        // link, and CONNECTING, AUTHING or CONNECTED do nothing.
        if (state == BleConstants.STATE_DISCONNECTED) {
            setState(BleConstants.STATE_CONNECTING);
            // The last connectBle argument is 23 on models in SUPPORTED_MODELS and 0 elsewhere.
            BluetoothManager.get().connectBle(btMac, false, BleConstants.CHANNEL_UUID_PAIRS, new BleResponse<BluetoothGatt>() {
                @Override
                public void onResponse(BluetoothGatt code1) {
                    AppLog.logInfo(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                    onConnected();
                }

                @Override
                public void onFailed(int code) {
                    AppLog.logInfo(TAG, "response onConnectFailure,status==" + code);
                    // Codes 22 and 19 only add a debug log; every failure ends in DISCONNECTED.
                    if (code == 22) {
                        //GATT_CONN_TERMINATE_LOCAL_HOST ：手表端拒绝连接；
                        AppLog.logDebug(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                    } else if (code == 19) {
                        //GATT_CONN_TERMINATE_PEER_USER：手机端拒绝连接；
                        AppLog.logDebug(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                    }
                    setState(BleConstants.STATE_DISCONNECTED);
                }
            }, BleConstants.isSupportedModel() ? 23 : 0);
        }else if( state == BleConstants.STATE_AUTH_FAILED){
            authSync();
        }
    }

    /**
     * Same flow as connect(), but it passes the connection interval, window and timeout to
     * connectBle and has no model-dependent argument.
     */
    public void connect(int interval, int window, long timeout) {
        if (state == BleConstants.STATE_DISCONNECTED) {
            setState(BleConstants.STATE_CONNECTING);
            BluetoothManager.get().connectBle(btMac, false, interval, window, timeout, BleConstants.CHANNEL_UUID_PAIRS, new BleResponse<BluetoothGatt>() {
                @Override
                public void onResponse(BluetoothGatt code1) {
                    AppLog.logInfo(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                    onConnected();
                }

                @Override
                public void onFailed(int code) {
                    AppLog.logInfo(TAG, "response onConnectFailure,status==" + code);
                    if (code == 22) {
                        //GATT_CONN_TERMINATE_LOCAL_HOST ：手表端拒绝连接；
                        AppLog.logDebug(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                    } else if (code == 19) {
                        //GATT_CONN_TERMINATE_PEER_USER：手机端拒绝连接；
                        AppLog.logDebug(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                    }
                    setState(BleConstants.STATE_DISCONNECTED);
                }
            });
        }else if( state == BleConstants.STATE_AUTH_FAILED){
            authSync();
        }
    }

    /**
     * Every transition passes through here. A jump from DISCONNECTED straight to AUTHING,
     * AUTH_FAILED or CONNECTED is dropped, so those states need CONNECTING first; moves to
     * CONNECTING or DISCONNECTED always apply. Listeners are notified on every accepted call, even
     * when the value is unchanged.
     */
    private void setState(int val) {
        if (val >= BleConstants.STATE_AUTHING && state == BleConstants.STATE_DISCONNECTED) {
            //不允许从STATE_DISCONNECTED直接跳转为后续状态
            return;
        }
        this.state = val;
        // Entering DISCONNECTED cancels everything queued on the channel.
        if (state == BleConstants.STATE_DISCONNECTED && channel != null) {
            channel.cancelAll();
        }
        // Iterates a copy so a listener can remove itself during the callback, as
        // SessionConnectSource does.
        for (StateListener l : new ArrayList<>(stateListeners)) {
            l.onStateChanged(state);
        }
    }

}
