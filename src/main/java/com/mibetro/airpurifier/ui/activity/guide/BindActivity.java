/*
 * Runs the Bluetooth pairing handshake with an air purifier picked on the scan screens, then saves
 * the bound device locally and with the cloud. onCreate fills dbDevice, deviceInfo and
 * filterElement from the scanned device and the plugin, then queues the first MSG_TICK. That tick
 * subscribes to notifications, and a successful subscription starts a chain of five writes;
 * notifyResponse matches each reply to its write through pendingCommand. Progress, timeout, denial
 * and success all pass through handleMessage, which drives setAuthState and finally bindDevice.
 * MSG_TIMEOUT fires 32 seconds after a run starts unless the connect-key step has been reached,
 * while ticks 300 ms apart draw a 30-second progress bar.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.airpurifier.Mai2AirPurifier;
import com.mibetro.airpurifier.MaiAirPurifier;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.ble.BleConstants;
import com.mibetro.airpurifier.cloud.AddUpdateDeviceRequest;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.BindNotifyResult;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.util.AppLog;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.UUID;

public class BindActivity extends GuideBaseActivity {

    /**
     * The same key serves the launch intent extra and the saved instance state, so the scanned
     * device survives recreation.
     */
    public static final String DEVICE_KEY = "device";
    public static final String TAG = BindActivity.class.getSimpleName();

    /**
     * Values of authState. setAuthState draws the first three; STATE_SUCCESS only changes the
     * flag, which onBackPressedSupport and onResume check.
     */
    private static final int STATE_AUTHING = 0;
    private static final int STATE_TIMEOUT = 1;
    private static final int STATE_DENIED = 2;
    private static final int STATE_SUCCESS = 3;

    /**
     * Handler message codes. MSG_TICK carries the tick count in arg1, and a count of 0 restarts
     * the whole handshake.
     */
    private static final int MSG_TICK = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_DENIED = 2;
    private static final int MSG_SUCCESS = 3;

    private RoundProgressBar progressBar;
    private TextView timerText;
    private View loadingContainer;
    private View progressText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View authContainer;
    private TextView retryButton;

    private SearchResult bleDevice;
    private int authState = STATE_AUTHING;       // 授权状态标志
    /**
     * Data gathered for the new device. All three objects get the upper-cased MAC as device id in
     * onCreate.
     */
    private DBDevice dbDevice = new DBDevice();
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private DBDeviceFilterElement filterElement = new DBDeviceFilterElement();
    private DatabaseService deviceRepository;

    /**
     * Step number of the write awaiting a reply (1 user id through 5 firmware), or 0 when none.
     * notifyResponse reads and clears it. Write failures and the timeout reset it, so a late
     * notification matches no step.
     */
    private byte pendingCommand;
    private UUID serviceUuid;
    private UUID characteristicUuid;

    /**
     * Reply to step 1, kept so that steps 2 and 3 can send its connect key and then store it.
     */
    private BindNotifyResult bindResult;

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // The BLE link is not needed once step 5 has answered, so it is closed before saving.
        disconnectBle();
        // Bind time in milliseconds, shifted by TimeConstants.timeOffset and truncated to whole
        // seconds: 1234567 becomes 1234000.
        long bindTime = (System.currentTimeMillis() - TimeConstants.timeOffset) / 1000 * 1000;
        dbDevice.setBindTime(bindTime);
        // The device is saved locally first, with localData set in onCreate, so the record exists
        // even if the cloud request below fails.
        deviceRepository.saveDevice(dbDevice);
        deviceRepository.saveDeviceInfo(deviceInfo);
        AirPurifierUtils.postAutoRefresh(this);
        AddUpdateDeviceRequest request = new AddUpdateDeviceRequest(this, new ResponseListener<DBDevice>() {
            @Override
            public void onResponse(final DBDevice device) {
                // The server's copy replaces the local record, and the refresh is posted again.
                deviceRepository.saveDevice(device);
                AirPurifierUtils.postAutoRefresh(BindActivity.this);
                // Stops the progress ticks. The success state is set before navigating, so back is
                // ignored and onResume leaves the guide.
                handler.removeMessages(MSG_TICK);
                setAuthState(STATE_SUCCESS, 0);
                // With the "car" feature, a PlatformDevice built from the server reply goes to
                // onDeviceToggle. This branch does not navigate itself and leaves that to
                // onResume, which returns once the activity resumes in the success state.
                if (BaseApplication.from(BindActivity.this).isSupported("car")) {
                    PlatformDevice pd = new PlatformDevice();
                    pd.setDeviceId(device.getDeviceId());
                    pd.setName(device.getNickName());
                    pd.setAccountCarId(device.getAccountCarId());
                    pd.setPlugin(getPlugin());
                    pd.setBindTime(device.getBindTime());
                    pd.setBindAblity(device.getBindAblity());
                    pd.setBindAblityName(device.getBindAblityName());
                    pd.setBindType(device.getBindType());
                    BaseApplication.from(BindActivity.this).onDeviceToggle(pd, true);
                } else {
                    returnToScanStep();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                handler.removeMessages(MSG_TICK);
                setAuthState(STATE_SUCCESS, 0);
                returnToScanStep();
            }
        });
        request.addOrUpdateDevice(dbDevice);
    }

    @Override
    public void onBackPressedSupport() {
        if (authState == STATE_SUCCESS) {
            // 绑定成功直接返回完成
            return;
        }
        // While authorising, back only finishes after the dialog is confirmed. In the timeout and
        // denied states the default back handling applies.
        if (authState == STATE_AUTHING) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.ap_guide_bind_auth_cancel));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            dialog.show();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_bind);
        setTitle(R.string.ap_add_device);
        // Service and characteristic UUIDs depend on the plugin and are used by every notify and
        // write below.
        serviceUuid = BleConstants.getServiceUuid(getPlugin());
        characteristicUuid = BleConstants.getCharacteristicUuid(getPlugin());
        deviceRepository = DatabaseService.getInstance(this);
        // A recreated activity takes the device from its saved state, a fresh one from the launch
        // intent.
        if (savedInstanceState != null) {
            bleDevice = savedInstanceState.getParcelable(DEVICE_KEY);
        } else {
            Intent intent = getIntent();
            bleDevice = intent.getParcelableExtra(DEVICE_KEY);
        }

        AppLog.logDebug(TAG, "mBleDevice:" + bleDevice.getName() + " " + bleDevice.getAddress());

        dbDevice.setUserId(BaseApplication.from(this).getCurrentUser().getUserID());
        // Type, module and default channel come from the plugin, and any other plugin name leaves
        // them unset. Step 4 later overwrites the channel with the value the device reports.
        if ("MaiAirPurifier".equals(getPlugin())) {
            dbDevice.setType(17);
            dbDevice.setModule(17001);
            dbDevice.setChannel(MaiAirPurifier.getInstance(this).getChannel());
        } else if ("Mai2AirPurifier".equals(getPlugin())) {
            dbDevice.setType(19);
            dbDevice.setModule(19001);
            dbDevice.setChannel(Mai2AirPurifier.getInstance(this).getChannel());
        }
        dbDevice.setSsid(bleDevice.getName());
        dbDevice.setLocalData(true);
        String mac = bleDevice.getAddress();
        // The nickname is the plugin's display name plus the last two byte pairs of the MAC,
        // joined without the colon. For a 17-character MAC ending "4A:7C", substring(12, 14) is
        // "4A" and substring(15) is "7C", giving "name-4A7C".
        String nickName = AirPurifierUtils.getPluginName(this, getPlugin()) + '-' + mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);

        dbDevice.setDeviceId(mac.toUpperCase());
        dbDevice.setNickName(nickName);
        deviceInfo.setDeviceId(mac.toUpperCase());
        filterElement.setDeviceId(mac.toUpperCase());

        bindViews();
        // arg1 is 0 here, so after 300 ms handleMessage starts a fresh handshake run.
        handler.sendEmptyMessageDelayed(MSG_TICK, 300);
    }

    @Override
    protected void onDestroy() {
        // Drops the link, so leaving mid-handshake does not keep the device connected.
        disconnectBle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers coming back to this screen after a success, including the car branch of
        // bindDevice, which does not navigate.
        if (authState == STATE_SUCCESS) {
            returnToScanStep();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DEVICE_KEY, bleDevice);
    }

    private void bindViews() {
        loadingContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        authContainer = findViewById(R.id.auth_container);
        retryButton = (TextView) findViewById(R.id.btn_retry);
    }

    private void enableNotify() {
        // Clears any earlier subscription before subscribing again, because a retry runs this
        // again for the same device. The subscription result arrives in notifyResponse.onResponse,
        // which starts step 1.
        BluetoothClientHolder.getClient().unnotify(bleDevice.getAddress(), serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int i) {

            }
        });
        BluetoothClientHolder.getClient().notify(bleDevice.getAddress(), serviceUuid, characteristicUuid, notifyResponse);
    }

    // A failed timestamp step shows the timeout state, the other steps show the denied state
    private void handleFailure(byte cmd) {
        // When checkConnected finds the link gone, the activity is already finishing and no state
        // message is sent. Codes not listed here are ignored.
        switch (cmd) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 20:
                if (!checkConnected()) handler.sendEmptyMessage(MSG_DENIED);
                break;
            case 2:
                if (!checkConnected()) handler.sendEmptyMessage(MSG_TIMEOUT);
                break;
        }
    }

    private void returnToScanStep() {
        // After 200 ms, opens the main screen for the new device id, passes the guide screen
        // classes to finishActivities, then closes this activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AirPurifierUtils.openMainActivity(BindActivity.this, dbDevice.getDeviceId());
                BaseProjectActivity.finishActivities(BindActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName(), ScanResultActivity.class.getName());
                BindActivity.this.finish();
            }
        }, 200);
    }

    private boolean checkConnected() {
        // Returns true when the client reports status 0 for the address, after showing a
        // disconnect message and calling finish(). Callers only post an error state when it
        // returns false.
        if (BluetoothClientHolder.getClient().getConnectStatus(bleDevice.getAddress()) == 0) {
            showSnack(getString(R.string.ap_guide_bind_auth_disconnect));
            finish();
            return true;
        }
        return false;
    }

    /**
     * 重置状态UI
     */
    private void setAuthState(int state, int tick) {
        // tick runs from 0 to 100 and is ignored for the other states. For STATE_SUCCESS only the
        // field changes and the views keep their last look.
        authState = state;
        if (state == STATE_AUTHING) {
            loadingContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            statusInfo.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            authContainer.setVisibility(View.VISIBLE);
            statusIcon.clearAnimation();
            progressBar.setProgress(tick);
            statusInfo.setText(R.string.ap_guide_bind_authing);
            // Shows elapsed seconds using integer division: tick 50 shows 15 and tick 100 shows
            // 30, matching ticks 300 ms apart.
            timerText.setText("" + (tick * 30 / 100));
        } else if (state == STATE_TIMEOUT || state == STATE_DENIED) {
            loadingContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            authContainer.setVisibility(View.GONE);
            statusIcon.clearAnimation();
            if (state == STATE_DENIED) {
                statusIcon.setImageResource(R.mipmap.ap_ic_connect_status_fail);
                statusInfo.setText(R.string.ap_guide_bind_auth_deny);
            } else {
                statusIcon.setImageResource(R.mipmap.ap_ic_connect_status_warn);
                statusInfo.setText(R.string.ap_guide_bind_auth_timeout);
            }
            retryButton.setText(R.string.ap_guide_bind_auth_retry);
            // Retry posts MSG_TICK with arg1 0, which restarts the handshake from the notify
            // subscription.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(MSG_TICK);
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_TICK:
                // Tick 0 starts a run: the authing UI, the notify subscription, the 32 s timeout
                // and tick 1. Ticks 1 to 100 advance the bar every 300 ms. Tick 101 is posted but
                // not handled, so the bar stops near 30 s and the timeout fires about 2 s later.
                int tick = msg.arg1;
                if (tick <= 0) {
                    setAuthState(STATE_AUTHING, 0);
                    this.enableNotify();
                    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 32000);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK, 1, 0), 300);
                } else if (tick <= 100) {
                    setAuthState(STATE_AUTHING, tick);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK, tick + 1, 0), 300);
                }
                break;
            case MSG_TIMEOUT:
                // Clearing pendingCommand makes any reply arriving after the timeout match no
                // step.
                pendingCommand = 0;
                handler.removeMessages(MSG_TICK);
                handler.removeMessages(MSG_TIMEOUT);
                setAuthState(STATE_TIMEOUT, 0);
                break;
            case MSG_DENIED:
                // Denial cancels both the ticks and the pending timeout, so the timeout screen
                // cannot replace the denied screen.
                handler.removeMessages(MSG_TICK);
                handler.removeMessages(MSG_TIMEOUT);
                setAuthState(STATE_DENIED, 0);
                break;
            case MSG_SUCCESS:
                // The ticks keep running here; bindDevice's callbacks remove MSG_TICK once the
                // cloud replies.
                handler.removeMessages(MSG_TIMEOUT);
                bindDevice();
                break;
        }
    }

    private void disconnectBle() {
        AppLog.logDebug(TAG, "disconnect");
        // Closes the link and detaches connectStatusListener for the scanned address.
        BluetoothClientHolder.getClient().disconnect(bleDevice.getAddress());
        BluetoothClientHolder.getClient().unregisterConnectStatusListener(bleDevice.getAddress(), connectStatusListener);
    }

    private void sendTimestamp(int time) {
        // Step 2 echoes the timestamp from the step-1 reply, converted to bytes by
        // ByteUtils.fromInt. A non-zero write status counts as a failure of step 2.
        pendingCommand = 2;
        byte[] bytes = ByteUtils.fromInt(time, true);
        BluetoothClientHolder.getClient().write(bleDevice.getAddress(), serviceUuid, characteristicUuid,
                BleCommand.commandUserConfirm(bytes), new BleWriteResponse() {
                    @Override
                    public void onResponse(int status) {
                        if (status != 0) {
                            pendingCommand = 0;
                            handleFailure((byte) 2);
                        }
                    }
                });
    }

    private void sendChannelRequest() {
        // Step 4 asks the device for its channel; the reply replaces the plugin default in
        // dbDevice.
        pendingCommand = 4;
        BluetoothClientHolder.getClient().write(bleDevice.getAddress(), serviceUuid, characteristicUuid, BleCommand.commandGetChannel(), new BleWriteResponse() {
            @Override
            public void onResponse(int status) {
                if (status != 0) {
                    pendingCommand = 0;
                    handleFailure((byte) 4);
                }
            }
        });
    }

    private void sendFirmwareRequest() {
        // Step 5 asks for the firmware version; a valid reply completes the handshake.
        pendingCommand = 5;
        BluetoothClientHolder.getClient().write(bleDevice.getAddress(), serviceUuid, characteristicUuid, BleCommand.commandGetVersion(), new BleWriteResponse() {
            @Override
            public void onResponse(int status) {
                if (status != 0) {
                    pendingCommand = 0;
                    handleFailure((byte) 5);
                }
            }
        });
    }

    private void sendConnectKey(String key) {
        // From this step on the 32 s timeout is cancelled. Later steps end only through a reply,
        // an error notification or a failed write.
        handler.removeMessages(MSG_TIMEOUT);
        pendingCommand = 3;
        BluetoothClientHolder.getClient().write(bleDevice.getAddress(), serviceUuid, characteristicUuid, BleCommand.commandVerify(bleDevice.getAddress(), key), new BleWriteResponse() {
            @Override
            public void onResponse(int status) {
                if (status != 0) {
                    pendingCommand = 0;
                    handleFailure((byte) 3);
                }
            }
        });
    }

    private void sendUserIdAuth() {
        // Step 1 sends the current user's id as a string. The reply carries the timestamp and
        // connect key used by steps 2 and 3.
        pendingCommand = 1;
        BluetoothClientHolder.getClient().write(bleDevice.getAddress(), serviceUuid, characteristicUuid, BleCommand.commandBind(String.valueOf(BaseApplication.from(this).getCurrentUser().getUserID())), new BleWriteResponse() {
            @Override
            public void onResponse(int status) {
                if (status != 0) {
                    pendingCommand = 0;
                    handleFailure((byte) 1);
                }
            }
        });
    }

    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLog.logDebug(TAG, "onConnectStatusChanged:" + status);
        }
    };

    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] bytes) {
            // Notifications from other characteristics are ignored and leave pendingCommand
            // untouched.
            if (service.equals(serviceUuid) && character.equals(characteristicUuid)) {
                BleNotifyResult notifyResult = new BleNotifyResult(bytes);
                // Reading and clearing before the switch means each notification consumes the
                // pending step, whatever it contains.
                byte sendCmd = pendingCommand;
                pendingCommand = 0;
                // Steps: 1 user id, 2 timestamp, 3 connect key, 4 channel, 5 firmware version
                switch (sendCmd) {
                    case 1:
                        // In every case, a reply with the expected cmd advances only when its data
                        // is present and valid. A reply with another cmd fails the step only if it
                        // is flagged as an error.
                        if (notifyResult.getCmd() == 1) {
                            bindResult = (BindNotifyResult) notifyResult.getData();
                            if (null != bindResult && null != bindResult.getTimestamp() && null != bindResult.getConnectKey()) {
                                sendTimestamp(bindResult.getTimestamp());
                            } else {
                                handleFailure((byte) 1);
                            }
                        } else if (notifyResult.isError()) {
                            handleFailure((byte) 1);
                        }
                        break;
                    case 2:
                        if (notifyResult.getCmd() == 2) {
                            Boolean value = (Boolean) notifyResult.getData();
                            // The device confirmed the timestamp, so the connect key saved from
                            // step 1 is sent next.
                            if (null != value && value) {
                                sendConnectKey(bindResult.getConnectKey());
                            } else {
                                handleFailure((byte) 2);
                            }
                        } else if (notifyResult.isError()) {
                            handleFailure((byte) 2);
                        }
                        break;
                    case 3:
                        if (notifyResult.getCmd() == 3) {
                            Boolean value = (Boolean) notifyResult.getData();
                            if (null != value && value) {
                                // The connect key is stored only after the device has accepted it.
                                dbDevice.setConnectKey(bindResult.getConnectKey());
                                sendChannelRequest();
                            } else {
                                handleFailure((byte) 3);
                            }
                        } else if (notifyResult.isError()) {
                            handleFailure((byte) 3);
                        }
                        break;
                    case 4:
                        if (notifyResult.getCmd() == 4) {
                            Integer value = (Integer) notifyResult.getData();
                            if (null != value) {
                                // The reported int is widened to the long channel field.
                                dbDevice.setChannel((long) value.intValue());

                                sendFirmwareRequest();
                            } else {
                                handleFailure((byte) 4);
                            }
                        } else if (notifyResult.isError()) {
                            handleFailure((byte) 4);
                        }
                        break;
                    case 5:
                        if (notifyResult.getCmd() == 5) {
                            String value = (String) notifyResult.getData();
                            if (null != value) {
                                deviceInfo.setFWversion(value);
                                // Step 5 is the last one: the version is kept in deviceInfo, and
                                // MSG_SUCCESS cancels the timeout and calls bindDevice.
                                handler.sendEmptyMessage(MSG_SUCCESS);
                            } else {
                                handleFailure((byte) 5);
                            }
                        } else if (notifyResult.isError()) {
                            handleFailure((byte) 5);
                        }
                        break;
                }
            }
        }

        @Override
        public void onResponse(int code) {
            // Result of the notify subscription from enableNotify. Code 0 starts step 1; any other
            // code shows the denied state unless the link is gone.
            if (code == 0) {
                sendUserIdAuth();
            } else {
                if (!checkConnected()) handler.sendEmptyMessage(MSG_DENIED);
            }
        }
    };
}
