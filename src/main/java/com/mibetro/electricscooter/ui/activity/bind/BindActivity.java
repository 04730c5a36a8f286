/*
 * Drives the bind screen, which pairs a scooter over Bluetooth LE and then registers it with the
 * server before handing off to a result screen. A progress tick starts the BLE connect, and
 * BleConnectCallback reports back to start the BLE bind command. A successful bind reply stores
 * the device ID and asks the WebSocketManager for access info. The local broadcast receiver then
 * submits the server bind task or ends the flow. Every outcome goes through openResultPage, which
 * opens BindResultActivity and then finishes this screen, so the paths must stop the progress
 * ticks first.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.common.SocketTaskFactory;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.socket.model.SocketTaskBindResult;
import com.mibetro.electricscooter.socket.model.SocketTaskResult;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.websocket.WebSocketManager;
import com.mibetro.electricscooter.websocket.task.ApiTaskQueue;
import com.mibetro.electricscooter.websocket.task.TaskQueue;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.ref.WeakReference;

/**
 * Also blocks the back key so the flow can only leave through openResultPage. Its RESULT_* codes
 * are the contract read by BindResultActivity.showResult.
 */
public class BindActivity extends GuideBaseActivity {
    public static final String TAG = BindActivity.class.getSimpleName();

    /**
     * Defined next to MSG_PROGRESS, but handleMessage only acts on MSG_PROGRESS.
     */
    private static final int MSG_CONNECT = 0x01;
    private static final int MSG_PROGRESS = 0x02;

    public static final int RESULT_BLE_CONNECT_FAIL = 0x01;
    public static final int RESULT_BLE_DISCONNECT = 0x02;
    public static final int RESULT_NO_WAY = 0x04;
    public static final int RESULT_BIND_OTHER_FAIL = 0x05;
    public static final int RESULT_BINDED = 0x06;
    public static final int RESULT_NO_BIND_UI = 0x07;
    public static final int RESULT_NO_NET = 0x08;
    public static final int RESULT_FAIL = 0x09;
    public static final int RESULT_SUCCESS = 0x0a;

    /**
     * Queue on top of bindSession that runs the server bind task once the socket reports it is
     * open; onDestroy clears it.
     */
    private ApiTaskQueue socketClient;
    private BleChannelDevice bleClient;

    private DbManager deviceManager;
    private WebSocketManager bindSession;

    private ImageView anim1Image;
    private ImageView anim2Image;
    private ImageView anim3Image;
    private AnimationSet anim1Set;
    private AnimationSet anim2Set;
    private AnimationSet anim3Set;

    private TextView progressText;
    /**
     * Percent shown in progressText, carried in each tick's arg1; 0 means "start", 1 to 98 keep
     * counting, 99 holds, and 100 is only sent on success.
     */
    private int progress;

    /**
     * Filled from the BLE bind reply in startBind, then used for the access-info request, the
     * server task and the saved DBDevice.
     */
    private String deviceId;
    private String macAddress;

    /**
     * Kept in a field so the same callback instance is passed to BluetoothManager for the connect.
     */
    private BleConnectCallback gattCallback;

    /**
     * Only set when the server bind succeeds; it is the record saved to DbManager and sent as JSON
     * to the result page.
     */
    private DBDevice device;

    /**
     * The "open" broadcast submits the server bind task for deviceId. The "accessinfo.fail"
     * broadcast ends the flow with RESULT_FAIL.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.electricsooter.websocket.open".equals(intent.getAction())) {
                AppLog.logDebug(TAG, "socket connected!!  " + (socketClient == null));
                // 提交bind请求
                if (socketClient != null) {
                    // deviceId is set from the BLE bind reply in startBind before
                    // requestAccessInfo runs.
                    socketClient.enqueue(SocketTaskFactory.createTaskContent(deviceId, SocketTaskFactory.TASK_BIND_REQUEST), new TaskQueue.ResultCallback() {
                        @Override
                        public void onResult(int code, SocketTaskResult result) {
                            AppLog.logDebug("bind onCallback", " code " + code);
                            // Success needs both the OK code and a result object. The cast below
                            // relies on the bind task's result being a SocketTaskBindResult, which
                            // supplies the app key passed on to the result page.
                            if (code == SocketTaskFactory.RESPONSE_CODE_OK && result != null) {
                                // 成功
                                // 通知页面刷新
                                ScooterUtils.notifyAutoRefresh(BindActivity.this);
                                device = new DBDevice();
                                device.setDeviceID(deviceId);
                                device.setMacAddress(macAddress);
                                // Saves the device before opening the result page, so
                                // BindResultActivity can rely on it already being stored.
                                deviceManager.saveDevice(device);

                                handler.removeMessages(MSG_PROGRESS);
                                // Replaces any pending tick with a final value of 100, which
                                // handleMessage shows and then stops at, because 100 is neither
                                // below nor equal to 99.
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 100, 0), 100);

                                openResultPage(RESULT_SUCCESS, device, ((SocketTaskBindResult) result).getEscooterAppKey());
                            } else {
                                handler.removeMessages(MSG_PROGRESS);
                                openResultPage(RESULT_FAIL, null, null);
                            }

                        }
                    });
                }
            } else if ("com.mibetro.electricsooter.websocket.accessinfo.fail".equals(intent.getAction())) {
                // The access-info request failed, so no bind task is queued and the flow ends with
                // the generic failure page.
                handler.removeMessages(MSG_PROGRESS);
                openResultPage(RESULT_FAIL, null, null);
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallowing the back key keeps the user from leaving mid-bind with BLE and socket work
        // still running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.elst_activity_guide_bind);
        setStatusBarStyle(false, 0);
        initViews();

        // Comes from the "mac" extra read by GuideBaseActivity, and must be present because it is
        // uppercased right away.
        macAddress = getMacAddress();
        gattCallback = new BleConnectCallback(this);

        deviceManager = DbManager.getInstance(this);
        bindSession = WebSocketManager.getInstance(this);
        // Turns off reconnecting on the shared WebSocketManager instance for the duration of this
        // flow.
        bindSession.setNeedReconnect(false);

        // Uses the uppercased address, the same form used later for connectBle and for the
        // disconnect in onDestroy.
        bleClient = new ScooterBleConnection(macAddress.toUpperCase());

        // The first tick carries arg1 0. handleMessage treats that as the signal to start the BLE
        // connect and the animations.
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 30);

        // Created after the first tick is scheduled; the tick is delayed 30 ms, so the queue and
        // receiver are set up before BLE work begins.
        socketClient = new ApiTaskQueue(bindSession);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.electricsooter.websocket.open");
        intentFilter.addAction("com.mibetro.electricsooter.websocket.close");
        intentFilter.addAction("com.mibetro.electricsooter.websocket.accessinfo.fail");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Clears each view's animation and resets its set, so startAnimations can reuse the same
     * objects with fresh start times.
     */
    private void stopAnimations() {
        anim1Image.clearAnimation();
        anim1Set.reset();
        anim2Image.clearAnimation();
        anim2Set.reset();
        anim3Image.clearAnimation();
        anim3Set.reset();
    }

    private void onGattConnected() {
        startBind();
    }

    /**
     * Sends the bind command over BLE and branches on the reply. Only cmd 0 with code 0 continues
     * to the server step. Codes 5, 3 and 2 map to RESULT_BINDED, RESULT_NO_BIND_UI and
     * RESULT_NO_NET. Any other reply, or a failed request, ends with RESULT_NO_WAY.
     */
    private void startBind() {
        AppLog.logDebug(TAG, " bind start");
        // The channel is started here, right before the request, because this only runs after the
        // GATT connection has succeeded.
        bleClient.onStart();
        bleClient.sendRequest(0, CommandBuilder.commandBind(), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleResult) {
                if (bleResult.isSuccess()) {
                    AppLog.logDebug(TAG, " on bind ble  " + ((BleNotifyResult) bleResult.getData()).getCode());
                    BleNotifyResult bleNotifyResult = (BleNotifyResult) bleResult.getData();
                    if (bleNotifyResult.getCmd() == 0 && bleNotifyResult.getCode() == 0) {
                        // The bind reply carries the device ID as its data, and requestAccessInfo
                        // needs it.
                        deviceId = (String) bleNotifyResult.getData();
                        requestAccessInfo();
                    } else if (bleNotifyResult.getCmd() == 0 && 5 == bleNotifyResult.getCode()) {
                        handler.removeMessages(MSG_PROGRESS);
                        openResultPage(RESULT_BINDED, null, null);
                    } else if (bleNotifyResult.getCmd() == 0 && 3 == bleNotifyResult.getCode()) {
                        handler.removeMessages(MSG_PROGRESS);
                        openResultPage(RESULT_NO_BIND_UI, null, null);
                    } else if (bleNotifyResult.getCmd() == 0 && 2 == bleNotifyResult.getCode()) {
                        handler.removeMessages(MSG_PROGRESS);
                        openResultPage(RESULT_NO_NET, null, null);
                    } else {
                        handler.removeMessages(MSG_PROGRESS);
                        openResultPage(RESULT_NO_WAY, null, null);
                    }
                } else {
                    handler.removeMessages(MSG_PROGRESS);
                    openResultPage(RESULT_NO_WAY, null, null);
                }
            }
        });
    }

    private void initViews() {
        anim1Image = (ImageView) findViewById(R.id.bind_anim_1);
        anim2Image = (ImageView) findViewById(R.id.bind_anim_2);
        anim3Image = (ImageView) findViewById(R.id.bind_anim_3);
        progressText = (TextView) findViewById(R.id.progress);

        // Loaded three times rather than shared, so each view gets its own AnimationSet and can
        // have its own start time.
        anim1Set = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.elst_scan);
        anim2Set = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.elst_scan);
        anim3Set = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.elst_scan);
    }

    /**
     * Starts the three scan animations 0, 1000 and 2000 ms apart, so the rings appear one after
     * another instead of together.
     */
    private void startAnimations() {
        anim1Set.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        anim1Image.setAnimation(anim1Set);

        anim2Set.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 1000);
        anim2Image.setAnimation(anim2Set);

        anim3Set.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 2000);
        anim3Image.setAnimation(anim3Set);
    }

    private void requestAccessInfo() {
        // The outcome comes back through the local broadcasts handled by resultReceiver, either
        // "open" or "accessinfo.fail".
        bindSession.requestAccessInfo(deviceId, 0);
    }

    /**
     * Waits 1000 ms before opening the failure page, so the page does not flash up right after the
     * screen appears.
     */
    private void onBleConnectFailed(final int msg) {
        AppLog.logDebug(TAG, "connect ble " + msg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeMessages(MSG_PROGRESS);
                openResultPage(RESULT_BLE_CONNECT_FAIL, null, null);
            }
        }, 1000);
    }

    private void connectBle(final String address) {
        // The connect result arrives through gattCallback, either onResponse or onFailed, and only
        // the UUIDs supported by the current plugin are passed.
        BluetoothManager.get().connectBle(address, false, ScooterUtils.getSupportedUuids(getPlugin()), gattCallback, 247);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logDebug(TAG, "onDestroy");
        stopAnimations();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        // Releases the BLE channel and drops any queued server task, so nothing calls back into
        // this finished screen.
        bleClient.reset();
        if (socketClient != null) {
            socketClient.clear();
        }
        // Only for this plugin name is the BLE link dropped when the screen closes; other plugins
        // keep the connection open.
        if ("MaiHighElectriScooter".equals(getPlugin()))
            BluetoothManager.get().disconnect(macAddress.toUpperCase(), new BleResponse<Void>() {
                @Override
                public void onResponse(Void aVoid) {

                }

                @Override
                public void onFailed(int i) {

                }
            });
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (MSG_PROGRESS == message.what) {
            progress = message.arg1;
            progressText.setText(progress + "%");
            if (progress <= 0) {
                stopAnimations();
                connectBle(macAddress.toUpperCase());
                startAnimations();
                handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 1, 0), 30);
            } else if (progress < 99) {
                handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, progress + 1, 0), 30);
            } else if (progress == 99) {
                handler.removeMessages(MSG_PROGRESS);
            }
        }
    }

    /**
     * Passes plugin, type, ID and MAC on through createIntent, and adds the device JSON and key
     * only when present. Finishing is delayed 100 ms so the next activity is started before this
     * one goes away.
     */
    private void openResultPage(int resultCode, DBDevice dbDevice, String key) {
        Intent intent = createIntent(BindResultActivity.class);
        intent.putExtra(BindResultActivity.EXTRA_RESULT_CODE, resultCode);
        if (dbDevice != null) {
            intent.putExtra(BindResultActivity.EXTRA_RESULT_DEVICE, JSON.toJSONString(dbDevice));
        }
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(BindResultActivity.EXTRA_RESULT_KEY, key);
        }

        startActivity(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Holds the activity weakly, so a callback kept by BluetoothManager does not keep the activity
     * alive. Callbacks that arrive after the activity is gone or finishing are dropped.
     */
    private static class BleConnectCallback implements BleResponse<BluetoothGatt> {
        WeakReference<BindActivity> activityRef;

        private BleConnectCallback(BindActivity activity) {
            this.activityRef = new WeakReference<BindActivity>(activity);
        }

        @Override
        public void onResponse(BluetoothGatt data) {
            BindActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onGattConnected();
            }
        }

        @Override
        public void onFailed(int code) {
            BindActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onBleConnectFailed(code);
            }
        }
    }
}
