/*
 * Writes a key onto a scooter over BLE as one chained sequence of async steps that ends on a
 * success or failure screen. onCreate shows a spinner and connects. On connection, one plugin
 * reads a device characteristic to choose between a server-issued private key and a generated
 * handle key; every other plugin always takes the handle-key path. The fetched key is then written
 * through consecutive commands. Each command is sent only from the previous one's success
 * callback, and any unexpected reply goes to updateStatus with a failure state. updateStatus is
 * the single place that changes the status views and rewires the next button.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.keyservice.DeviceKeyService;
import com.mibetro.electricscooter.keyservice.HandleKeyService;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DeviceKey;
import com.mibetro.electricscooter.model.HandleKey;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.LegacyScooterBleConnection;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

public class PatchKeyActivity extends GuideBaseActivity {

    /**
     * updateStatus acts only on states 1, 2, 4, 5, 7 and 8. Passing 0 or 6 changes nothing on
     * screen.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_BLE_FAILED = 1;    // 蓝牙连接失败
    private static final int STATE_BLE_CONNECTED = 2; // 蓝牙已连接
    private static final int STATE_KEY_FETCH_FAILED = 4; // 从服务器获取密钥失败
    private static final int STATE_RETRY = 5;
    private static final int STATE_KEY_SENT = 6;

    private static final int STATE_WRITE_FAILED = 7;     // 私钥写入失败
    private static final int STATE_WRITE_SUCCESS = 8;     // 私钥写入成功

    /**
     * Taken from getMacAddress(). It is upper-cased for BLE calls and lower-cased when sent to
     * the key server.
     */
    private String macAddress;

    private DbManager deviceManager;

    /**
     * Built once in initViews: a full turn around the icon's centre every 1500 ms, repeating
     * indefinitely until a final state clears it.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Created in onCreate but started only in writeKeyType, just before its first command. It is
     * reset in onDestroy.
     */
    private BleChannelDevice bleClient;

    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusDescription;
    private TextView nextButton;

    public static final String TAG = PatchKeyActivity.class.getSimpleName();

    /**
     * Set on the next button only after a BLE connection failure. It restarts the whole chain from
     * the spinner and the connect step.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showWritingState();
            connectDevice(macAddress.toUpperCase());
        }
    };

    private boolean patching = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.elst_activity_guide_patch_key);

        macAddress = getMacAddress();

        initViews();

        deviceManager = DbManager.getInstance(this);
        // Has to exist before connectDevice, because the chain that follows a successful
        // connection sends all its commands through it.
        bleClient = new LegacyScooterBleConnection(macAddress.toUpperCase());

        showWritingState();
        connectDevice(macAddress.toUpperCase());
    }

    private void initViews() {
        setTitle(getString(R.string.elst_key_to_patch));

        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusDescription = (TextView) findViewById(R.id.status_description);
        nextButton = (TextView) findViewById(R.id.next);

        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void showWritingState() {
        statusIcon.clearAnimation();

        statusIcon.setImageResource(R.mipmap.elst_ic_status_refresh);
        statusIcon.startAnimation(rotateAnimation);
        statusInfo.setText(getString(R.string.elst_writting_device));
        statusDescription.setText("");

        nextButton.setVisibility(View.GONE);
    }

    private void connectDevice(String mac) {
        // Success marks the state as connected and moves on to reading the key mode. Failure logs
        // the code and shows the connection-error screen with a retry button.
        BluetoothManager.get().connectBle(mac, false, ScooterConstants.SECONDARY_UUID_PAIRS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt bluetoothGatt) {
                // 连接成功
                updateStatus(STATE_BLE_CONNECTED);

                readKeyFromDevice();
            }

            @Override
            public void onFailed(int i) {
                // 蓝牙请求失败
                AppLog.logDebug(TAG, "connect ble " + i);
                // The failure screen is posted 200 ms later on handler rather than shown straight
                // from the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus(STATE_BLE_FAILED);
                    }
                }, 200);
            }
        }, 247);
    }

    private void readKeyFromDevice() {
        // 判断设备是否支持新的密匙方式
        if ("MaiHighElectriScooter".equals(getPlugin())) {
            BluetoothManager.get().read(macAddress.toUpperCase(), ScooterConstants.SECONDARY_SERVICE_UUID, ScooterConstants.SECONDARY_CHAR_UUID_D, new BleResponse<byte[]>() {
                @Override
                public void onResponse(byte[] rst) {
                    if (rst == null) {
                        updateStatus(STATE_WRITE_FAILED);
                    } else {
                        // The read bytes are turned into a model string with the platform default
                        // charset. A null result or a failed read ends the flow with
                        // STATE_WRITE_FAILED.
                        String model = new String(rst);
                        boolean support = ScooterUtils.isFirmwareSupported(model);
                        fetchKeyFromServer(support);
                    }
                }

                @Override
                public void onFailed(int i) {
                    updateStatus(STATE_WRITE_FAILED);
                }
            });
        } else {
            fetchKeyFromServer(false);
        }
    }

    private void fetchKeyFromServer(final boolean support) {
        // The handle-key path requires a stored device for getDeviceID(). Its MAC is sent
        // lower-cased along with macAddress.
        DBDevice device = deviceManager.getDevice(getDeviceID());
        if (support) {
            // Private-key path: on success the key is written with isNewKey true. On error the
            // screen shows the fetch failure and the server's message as a snack.
            new DeviceKeyService(this, new ResponseListener<DeviceKey>() {
                @Override
                public void onResponse(DeviceKey deviceKey) {
                    // 开始发送私钥
                    writeKeyType(deviceKey.getKey(), true);
                }

                @Override
                public void onError(int code, String message) {
                    updateStatus(STATE_KEY_FETCH_FAILED);
                    showSnack(message);
                }
            }).requestPrivateKey(getDeviceID());
        } else {
            // Handle-key path: the request carries the device ID, the stored device's MAC and this
            // screen's MAC, both lower-cased.
            new HandleKeyService(this, new ResponseListener<HandleKey>() {
                @Override
                public void onResponse(HandleKey deviceKey) {
                    writeKeyType(deviceKey.getKey(), false);
                }

                @Override
                public void onError(int code, String message) {
                    updateStatus(STATE_KEY_FETCH_FAILED);
                    showSnack(message);
                }
            }).generateHandleKey(getDeviceID(), device.getMacAddress().toLowerCase(), macAddress.toLowerCase());
        }
    }

    private void writeKeyType(final String key, final boolean isNewKey) {
        // Started here, right before the first command goes out on bleClient.
        bleClient.onStart();
        // The key type follows the key that was fetched: 0x00 for a private key written through
        // the MAC-header path, 0x01 for a handle key written through writeKey.
        byte b = isNewKey ? (byte) 0x00 : 0x01;
        // Every write step waits up to 10000 ms and accepts only its own cmd with code 0: type 66,
        // DID 64, MAC header 67, private key 68, plain key 65. A private key therefore runs 66 →
        // 64 → 67 → 68, and a handle key runs 66 → 64 → 65.
        bleClient.sendRequest((byte) 0, CommandBuilder.commandWriteKeyType(b), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleNotifyResult) {
                if (bleNotifyResult.isSuccess()) {
                    BleNotifyResult rst = (BleNotifyResult) bleNotifyResult.getData();
                    if (66 == rst.getCmd()
                            && rst.getCode() == 0) {
                        // 进行 did发送
                        writeDid(key, isNewKey);
                        return;
                    }
                }
                // 错误
                updateStatus(STATE_WRITE_FAILED);
            }
        }, 10000);
    }

    private void writeDid(final String key, final boolean isNewKey) {
        // Sends the device ID from getDeviceID. Only a cmd 64 reply with code 0 moves on to the
        // key write.
        bleClient.sendRequest((byte) 0, CommandBuilder.commandWriteKeyDid(getDeviceID()), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleNotifyResult) {
                AppLog.logDebug(TAG, "ble patch did " + bleNotifyResult.getStatus());
                if (bleNotifyResult.isSuccess()) {
                    BleNotifyResult rst = (BleNotifyResult) bleNotifyResult.getData();
                    if (64 == rst.getCmd()
                            && rst.getCode() == 0) {
                        // 新密钥先写入mac，否则直接写入key
                        if (isNewKey) {
                            writeKeyHeader(key);
                        } else {
                            writeKey(key);
                        }
                        return;
                    }
                }
                // 错误
                updateStatus(STATE_WRITE_FAILED);
            }
        }, 10000);
    }

    private void writeKeyHeader(final String key) {
        // Looks up the stored record again. Its MAC has the colons removed and is lower-cased, so
        // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
        DBDevice device = deviceManager.getDevice(getDeviceID());
        String mac = device.getMacAddress().replace(":", "").toLowerCase();
        bleClient.sendRequest((byte) 0, CommandBuilder.commandWriteMacForKey(mac), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleNotifyResult) {
                AppLog.logDebug(TAG, "ble patch key " + bleNotifyResult.getStatus());
                if (bleNotifyResult.isSuccess()) {
                    BleNotifyResult rst = (BleNotifyResult) bleNotifyResult.getData();
                    if (67 == rst.getCmd()
                            && rst.getCode() == 0) {
                        // 进行key写入
                        writePrivateKey(key);
                        return;
                    }
                }
                // 错误
                updateStatus(STATE_WRITE_FAILED);
            }
        }, 10000);
    }

    private void writePrivateKey(final String key) {
        // Last step of the private-key path. A cmd 68 reply with code 0 is the only way it reaches
        // the success screen.
        bleClient.sendRequest((byte) 0, CommandBuilder.commandWritePrivateKey(key), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleNotifyResult) {
                AppLog.logDebug(TAG, "ble patch private key " + bleNotifyResult.getStatus());
                if (bleNotifyResult.isSuccess()) {
                    BleNotifyResult rst = (BleNotifyResult) bleNotifyResult.getData();
                    if (68 == rst.getCmd()
                            && rst.getCode() == 0) {
                        // 成功结束
                        updateStatus(STATE_WRITE_SUCCESS);
                        return;
                    }
                }
                // 错误
                updateStatus(STATE_WRITE_FAILED);
            }
        }, 10000);
    }

    private void writeKey(final String key) {
        // Last step of the handle-key path. Only a cmd 65 reply with code 0 leads to success.
        bleClient.sendRequest((byte) 0, CommandBuilder.commandWriteKey(key), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleNotifyResult) {
                AppLog.logDebug(TAG, "ble patch key " + bleNotifyResult.getStatus());
                if (bleNotifyResult.isSuccess()) {
                    BleNotifyResult rst = (BleNotifyResult) bleNotifyResult.getData();
                    if (65 == rst.getCmd()
                            && rst.getCode() == 0) {
                        // 成功结束
                        updateStatus(STATE_WRITE_SUCCESS);
                        return;
                    }
                }
                // 错误
                updateStatus(STATE_WRITE_FAILED);
            }
        }, 10000);
    }

    /**
     * Maps a state constant to the icon, text and next button. STATE_BLE_CONNECTED only hides the
     * button and leaves the spinner running.
     */
    private void updateStatus(int state) {
        if (STATE_BLE_FAILED == state) {
            statusIcon.clearAnimation();

            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(getString(R.string.elst_ble_connect_err));

            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.elst_device_write_key_reconnect));
            nextButton.setOnClickListener(retryClickListener);
        } else if (STATE_BLE_CONNECTED == state) {
            nextButton.setVisibility(View.GONE);
        } else if (STATE_RETRY == state
                || STATE_WRITE_FAILED == state
                || STATE_KEY_FETCH_FAILED == state) {
            // Retry, write failure and key-fetch failure share one failure screen.
            // statusDescription keeps the empty text set by showWritingState.
            statusIcon.clearAnimation();

            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(getString(R.string.elst_write_device_fail));

            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.confirm));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the earlier step-one, scan and scan-result screens and then this one.
                    // Success and failure both leave the flow this way.
                    BaseProjectActivity.finishActivities(PatchKeyActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName(), ScanResultActivity.class.getName());
                    finish();
                }
            });
        } else if (STATE_WRITE_SUCCESS == state) {
            statusIcon.clearAnimation();

            statusIcon.setImageResource(R.mipmap.elst_ic_status_success);
            statusInfo.setText(getString(R.string.elst_write_device_success));
            statusDescription.setText(getString(R.string.elst_write_device_use_tip));

            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.confirm));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseProjectActivity.finishActivities(PatchKeyActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName(), ScanResultActivity.class.getName());
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logDebug(TAG, "onDestroy");
        // Resets the BLE client created in onCreate.
        bleClient.reset();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so a recreated activity runs onCreate again and restarts from
        // the connect step.
        super.onSaveInstanceState(outState);
    }
}
