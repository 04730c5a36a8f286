/*
 * Walks a scanned tire pressure sensor through a BLE pairing handshake, then stores it locally and
 * registers it with the server. onCreate fills a DBDevice from the scan result and the plugin,
 * then posts a message that starts a 30 second progress count and subscribes to notifications on
 * the auth characteristic. Each write sets pendingCommand, and notifyResponse matches the next
 * notification to it and sends the following write: user id, timestamp confirmation, connect key,
 * channel, firmware version and optionally sub version, then a time sync. Errors and timeouts
 * arrive as handler messages whose codes reuse the STATE_ constants, and setBindStep switches the
 * screen for each.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.tirepressure.MaiTirePressure;
import com.mibetro.tirepressure.MaiTirePressureExternal;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.api.AddUpdateDeviceRequest;
import com.mibetro.tirepressure.manager.BluetoothClientProvider;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.mibetro.tirepressure.protocol.TirePressureConstants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.UUID;

public class BindActivity extends GuideBaseActivity {
    public static final String TAG = BindActivity.class.getSimpleName();
    public static final String EXTRA_DEVICE = "device";

    /**
     * State values kept in state by setBindStep. handleMessage also uses them as message codes, so
     * STATE_AUTH_TIMEOUT, STATE_AUTH_DENIED, STATE_CHANNEL_ERROR and STATE_DONE each double as the
     * message that leads into that state.
     */
    private static final int STATE_AUTHING = 0;
    private static final int STATE_AUTH_TIMEOUT = 1;
    private static final int STATE_AUTH_DENIED = 2;
    private static final int STATE_CHANNEL_ERROR = 3;
    private static final int STATE_DONE = 4;

    /**
     * CMD_IDLE serves both as the progress tick message code (value 0, the same as STATE_AUTHING)
     * and as the value of pendingCommand when no reply is awaited.
     */
    private static final int CMD_IDLE = 0;
    private static final int CMD_STEP_1 = 1;
    private static final int CMD_STEP_2 = 2;
    private static final int CMD_STEP_3 = 3;
    private static final int CMD_STEP_4 = 4;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View authContainer;
    private TextView retryButton;

    // Command byte awaiting a notify reply, 0 when none is pending
    private byte pendingCommand;

    private SearchResult bleDevice;
    private DatabaseService deviceManager;
    private int state = STATE_AUTHING;
    /**
     * Reply to the user id command. It holds the timestamp echoed back in the confirm step and the
     * connect key sent in the verify step, so it must be set before steps 8 and 9 run.
     */
    private BindNotifyResult bindResult;
    /**
     * Built up across the handshake (user, type, module, channel, connect key, bind time) and
     * persisted by bindDevice.
     */
    private DBDevice dbDevice = new DBDevice();
    /**
     * Collects the firmware version string read during binding and is saved alongside the device
     * in bindDevice.
     */
    private DBDeviceInfo dbDeviceInfo = new DBDeviceInfo();

    /**
     * Auth commands and their notifications go through authCharUuid. Only the time sync write uses
     * timeCharUuid.
     */
    private UUID serviceUuid = TirePressureConstants.getServiceUuid();
    private UUID authCharUuid = TirePressureConstants.getWriteUuid();
    private UUID timeCharUuid = TirePressureConstants.getIndicateUuid();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_bind);

        setTitle(R.string.tp_add_device);
        deviceManager = DatabaseService.getInstance(this);
        // After recreation the device comes from the bundle written by onSaveInstanceState rather
        // than from the launch intent. Either source must supply it, because its name and address
        // are read right away.
        if (savedInstanceState != null) {
            bleDevice = savedInstanceState.getParcelable(EXTRA_DEVICE);
        } else {
            bleDevice = getIntent().getParcelableExtra(EXTRA_DEVICE);
        }
        AppLog.logDebug(TAG, "mBleDevice:" + bleDevice.getName() + " " + bleDevice.getAddress());
        dbDevice.setUserId(BaseApplication.from(this).getCurrentUser().getUserID());
        // Type and module codes depend on which plugin launched the guide. The channel set here is
        // the plugin's own and is replaced in step 4 by the one the sensor reports. Any other
        // plugin leaves these fields unset.
        if ("MaiTirePressure".equals(getPlugin())) {
            dbDevice.setType(12);
            dbDevice.setModule(12001);
            dbDevice.setChannel(MaiTirePressure.getInstance(this).getChannel());
        } else if ("MaiTirePressureExternal".equals(getPlugin())) {
            dbDevice.setType(12);
            dbDevice.setModule(12002);
            dbDevice.setChannel(MaiTirePressureExternal.getInstance(this).getChannel());
        }
        dbDevice.setSsid(bleDevice.getName());
        dbDevice.setLocalData(true);
        // For an address such as 11:22:33:44:55:66 (length 17), the nickname takes
        // substring(12,14) "55" and substring(15) "66", so it ends in "-5566". The device id is
        // the address in upper case.
        String address = bleDevice.getAddress();
        String deviceId = address.toUpperCase();
        // Default nickname: plugin name followed by the last two bytes of the MAC address
        String defaultNickname = TirePressureUtils.getPluginName(this, getPlugin()) + "-"
                + address.substring(address.length() - 5, address.length() - 3) + address.substring(address.length() - 2);
        dbDevice.setDeviceId(deviceId);
        dbDevice.setNickName(defaultNickname);
        dbDeviceInfo.setDeviceId(deviceId);
        bindViews();
        // After a short delay a tick with arg1 0 reaches handleMessage and starts the handshake.
        handler.sendEmptyMessageDelayed(CMD_IDLE, 300L);
    }

    @Override
    protected void onDestroy() {
        // Disconnecting here covers every exit, including finish() from the back dialog, from a
        // lost connection or from navigation.
        disconnectBle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The car branch of bindDevice does not call navigateBackToStart, so once state is DONE
        // the next resume performs the navigation.
        if (state == STATE_DONE) {
            navigateBackToStart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, bleDevice);
    }

    @Override
    public void onBackPressedSupport() {
        // After binding completes, back is ignored and the delayed navigation is left to finish
        // the screen.
        if (state == STATE_DONE) {
            return;
        }
        // During authentication a confirm dialog guards the exit. In the timeout, denied and
        // channel error states, back behaves normally.
        if (state == STATE_AUTHING) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.tp_guide_bind_auth_cancel));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            messageDialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CMD_IDLE:
                // arg1 is the tick count. A value of 0 starts a new attempt, and values 1 to 100
                // advance the progress bar every 300 ms, so 100 ticks take about 30 seconds. A
                // tick past 100 does nothing, which ends the chain.
                int tick = msg.arg1;
                if (tick <= 0) {
                    // Tick 0 also comes from the retry button, so each retry resubscribes and
                    // rearms a 32 second timeout, slightly longer than the 30 second progress run.
                    setBindStep(STATE_AUTHING, 0);
                    subscribeNotify();
                    handler.sendEmptyMessageDelayed(STATE_AUTH_TIMEOUT, 32 * 1000);
                    handler.sendMessageDelayed(handler.obtainMessage(CMD_IDLE, 1, 0), 300);
                } else if (tick <= 100) {
                    setBindStep(STATE_AUTHING, tick);
                    handler.sendMessageDelayed(handler.obtainMessage(CMD_IDLE, tick + 1, 0), 300);
                }
                break;
            case STATE_AUTH_TIMEOUT:
                // With pendingCommand cleared, notifyResponse ignores any late reply for the
                // abandoned step.
                pendingCommand = CMD_IDLE;
                handler.removeMessages(CMD_IDLE);
                handler.removeMessages(STATE_AUTH_TIMEOUT);
                setBindStep(STATE_AUTH_TIMEOUT, 0);
                break;
            case STATE_AUTH_DENIED:
                // Failure states stop the tick chain and the timeout, so no later tick redraws the
                // progress view over the failure view.
                handler.removeMessages(CMD_IDLE);
                handler.removeMessages(STATE_AUTH_TIMEOUT);
                setBindStep(STATE_AUTH_DENIED, 0);
                break;
            case STATE_CHANNEL_ERROR:
                handler.removeMessages(CMD_IDLE);
                handler.removeMessages(STATE_AUTH_TIMEOUT);
                setBindStep(STATE_CHANNEL_ERROR, 0);
                break;
            case STATE_DONE:
                // Tick messages keep running here. bindDevice removes them only once the server
                // request returns.
                handler.removeMessages(STATE_AUTH_TIMEOUT);
                bindDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Drops any earlier subscription before subscribing again, as happens on retry; the unnotify
     * result is not checked. The subscription result arrives in notifyResponse.onResponse, which
     * starts the handshake.
     */
    private void subscribeNotify() {
        BluetoothClientProvider.getClient().unnotify(bleDevice.getAddress(), serviceUuid, authCharUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int i) {
            }
        });
        BluetoothClientProvider.getClient().notify(bleDevice.getAddress(), serviceUuid, authCharUuid, notifyResponse);
    }

    /**
     * Final handshake step: writes the current time to timeCharUuid without setting
     * pendingCommand, so no notify reply is awaited. Success posts STATE_DONE, and failure is
     * reported as denied unless the link is down.
     */
    private void syncDeviceTime() {
        final long currentTimeMillis = System.currentTimeMillis();
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, timeCharUuid,
                TirePressureCommands.buildSyncTimestampCommand(currentTimeMillis),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int status) {
                        if (status == 0) {
                            AppLog.logDebug(TAG, "syncDeviceTime success!");
                            BindActivity.this.handler.sendEmptyMessage(STATE_DONE);
                        } else {
                            AppLog.logDebug(TAG, "syncDeviceTime fail, disconnect!");
                            if (!checkConnectionLost()) {
                                BindActivity.this.handler.sendEmptyMessage(STATE_AUTH_DENIED);
                            }
                        }
                    }
                });
    }

    /**
     * Step 7 sends the current user's id, and the reply handled in notifyResponse carries the
     * timestamp and connect key. A failed write reports the error at once.
     */
    private void sendUserId() {
        pendingCommand = 7;
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, authCharUuid, TirePressureCommands
                .buildBindCommand(String.valueOf(BaseApplication.from(this).getCurrentUser().getUserID())), new BleWriteResponse() {
            @Override
            public void onResponse(int i) {
                if (i != 0) {
                    // Clearing pendingCommand before reporting means a stray notification cannot
                    // advance the flow after the error.
                    pendingCommand = CMD_IDLE;
                    handleBindError((byte) 7);
                }
            }
        });
    }

    /**
     * Step 4 asks the sensor for its channel, which notifyResponse checks against the plugin.
     */
    private void sendAuthRequest() {
        pendingCommand = 4;
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, authCharUuid, TirePressureCommands
                .buildGetChannelCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = CMD_IDLE;
                    handleBindError((byte) 4);
                }
            }
        });
    }

    /**
     * Step 9 sends the connect key together with the MAC address for verification. The 32 second
     * timeout is removed here, so from this point no timeout message fires for this attempt.
     */
    private void sendConnectKey(String connectKey) {
        handler.removeMessages(STATE_AUTH_TIMEOUT);
        pendingCommand = 9;
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, authCharUuid, TirePressureCommands
                .buildVerifyCommand(bleDevice.getAddress(), connectKey), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = CMD_IDLE;
                    handleBindError((byte) 9);
                }
            }
        });
    }

    /**
     * Step 8 echoes the timestamp from the bind reply as 4 bytes via ByteUtils.fromInt. The
     * sensor's reply says whether the user confirmed.
     */
    private void sendTimestamp(int timestamp) {
        pendingCommand = 8;
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, authCharUuid, TirePressureCommands
                .buildUserConfirmCommand(ByteUtils.fromInt(timestamp, true)), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = CMD_IDLE;
                    handleBindError((byte) 8);
                }
            }
        });
    }

    /**
     * Step 12 reads the firmware version, which notifyResponse stores in dbDeviceInfo.
     */
    private void requestFirmwareVersion() {
        pendingCommand = 12;
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, authCharUuid, TirePressureCommands
                .buildGetVersionCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = CMD_IDLE;
                    handleBindError((byte) 12);
                }
            }
        });
    }

    /**
     * Step 13 reads the sub version, which is appended to the firmware version. A failure here
     * does not stop binding.
     */
    private void sendFirmwareVersionCheck() {
        pendingCommand = 13;
        BluetoothClientProvider.getClient().write(bleDevice.getAddress(), serviceUuid, authCharUuid, TirePressureCommands
                .buildGetSubVersionCommand(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    pendingCommand = CMD_IDLE;
                    handleBindError((byte) 13);
                }
            }
        });
    }

    // A failed user confirmation counts as a timeout, a failed sub version read is skipped
    private void handleBindError(byte errCmd) {
        // Each branch first checks the link. If the link is gone, checkConnectionLost finishes the
        // activity and no failure state is shown. Otherwise commands 4, 7, 9 and 12 show the
        // denied view, 8 shows the timeout view, and 13 continues to the time sync.
        switch (errCmd) {
            case 4:
            case 7:
                if (!checkConnectionLost()) {
                    BindActivity.this.handler.sendEmptyMessage(STATE_AUTH_DENIED);
                }
                break;
            case 8:
                if (!checkConnectionLost()) {
                    BindActivity.this.handler.sendEmptyMessage(STATE_AUTH_TIMEOUT);
                }
                break;
            case 9:
            case 12:
                if (!checkConnectionLost()) {
                    BindActivity.this.handler.sendEmptyMessage(STATE_AUTH_DENIED);
                }
                break;
            case 13:
                syncDeviceTime();
                break;
            default:
                break;
        }
    }

    /**
     * A channel the plugin does not support ends the flow in the channel error view, which has no
     * retry button.
     */
    private void handleChannelError() {
        if (!checkConnectionLost()) {
            BindActivity.this.handler.sendEmptyMessage(STATE_CHANNEL_ERROR);
        }
    }

    /**
     * Treats status 0 from getConnectStatus as a lost link: it shows a message, finishes, and
     * returns true so callers skip posting their own failure state.
     */
    private boolean checkConnectionLost() {
        if (BluetoothClientProvider.getClient().getConnectStatus(bleDevice.getAddress()) == 0) {
            showSnack(getString(R.string.tp_guide_bind_auth_disconnect));
            finish();
            return true;
        }
        return false;
    }

    /**
     * Called from both onDestroy and bindDevice, so it can run twice for one device.
     */
    private void disconnectBle() {
        AppLog.logDebug(TAG, "disconnect");
        BluetoothClientProvider.getClient().disconnect(bleDevice.getAddress());
        BluetoothClientProvider.getClient().unregisterConnectStatusListener(bleDevice.getAddress(), connectStatusListener);
    }

    /**
     * Runs after the time sync succeeds. The device is saved locally first, so it exists even if
     * the server call fails; a successful response then replaces it with the server's copy.
     */
    private void bindDevice() {
        disconnectBle();
        long currentTimeMillis = System.currentTimeMillis();
        // Bind time is the clock minus TimeConstants.timeOffset, truncated to whole seconds. For
        // example, a clock of 12690 ms with an offset of 345 gives 12345, which the next two lines
        // turn into 12000.
        long offset = currentTimeMillis - TimeConstants.timeOffset;
        offset = offset / 1000;
        offset = offset * 1000;
        dbDevice.setBindTime(offset);
        deviceManager.insertOrReplaceDevice(dbDevice);
        deviceManager.saveDeviceInfo(dbDeviceInfo);
        TirePressureUtils.postAutoRefresh(BindActivity.this);
        new AddUpdateDeviceRequest(this, new ResponseListener<DBDevice>() {
            @Override
            public void onResponse(DBDevice result) {
                // The server result overwrites the local row and is the source for the platform
                // device below.
                deviceManager.insertOrReplaceDevice(result);
                TirePressureUtils.postAutoRefresh(BindActivity.this);
                handler.removeMessages(CMD_IDLE);
                setBindStep(STATE_DONE, 0);
                // With the car feature, the bound device goes to the application through
                // onDeviceToggle and navigation is left to onResume. Without it, the guide closes
                // right away.
                if (BaseApplication.from(BindActivity.this).isSupported("car")) {
                    PlatformDevice device = new PlatformDevice();
                    device.setDeviceId(result.getDeviceId());
                    device.setName(result.getNickName());
                    device.setAccountCarId(result.getAccountCarId());
                    device.setPlugin(getPlugin());
                    device.setBindTime(result.getBindTime());
                    device.setBindAblity(result.getBindAblity());
                    device.setBindAblityName(result.getBindAblityName());
                    device.setBindType(result.getBindType());
                    BaseApplication.from(BindActivity.this).onDeviceToggle(device, true);
                } else {
                    navigateBackToStart();
                }
            }

            @Override
            public void onError(int code, String message) {
                // A server error still ends in the done state. The local row saved above stays,
                // and the guide closes.
                handler.removeMessages(CMD_IDLE);
                setBindStep(STATE_DONE, 0);
                navigateBackToStart();
            }
        }).addUpdateDevice(dbDevice);
    }

    /**
     * After 200 ms, opens the device screen for the new id, then closes the step one, scan and
     * scan result screens and this one.
     */
    private void navigateBackToStart() {
        BindActivity.this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TirePressureUtils.openDeviceActivity(BindActivity.this, dbDevice.getDeviceId());
                BaseProjectActivity.finishActivities(BindActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName(), ScanResultActivity.class.getName());
                finish();
            }
        }, 200);
    }

    private void bindViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = findViewById(R.id.timer);
        statusIcon = findViewById(R.id.status_icon);
        statusInfo = findViewById(R.id.status_info);
        authContainer = findViewById(R.id.auth_container);
        retryButton = findViewById(R.id.btn_retry);
    }

    /**
     * Stores the state that onBackPressedSupport and onResume read, then shows the matching views.
     * In AUTHING, progress is the tick 0 to 100 and the timer shows progress*30/100 seconds, so
     * tick 50 shows 15. Other states ignore progress.
     */
    private void setBindStep(int state, int progress) {
        this.state = state;
        switch (state) {
            case STATE_AUTHING:
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.VISIBLE);
                statusIcon.clearAnimation();
                progressBar.setProgress(progress);
                statusInfo.setText(R.string.tp_guide_bind_authing);
                timerText.setText("" + progress * 30 / 100);
                break;
            case STATE_AUTH_TIMEOUT:
            case STATE_AUTH_DENIED:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                if (state == STATE_AUTH_DENIED) {
                    statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_fail);
                    statusInfo.setText(R.string.tp_guide_bind_auth_deny);
                } else {
                    statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
                    statusInfo.setText(R.string.tp_guide_bind_auth_timeout);
                }
                retryButton.setText(R.string.tp_guide_bind_auth_retry);
                // Retry posts a tick-0 message, which restarts the whole handshake from the notify
                // subscription.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(CMD_IDLE);
                    }
                });
                break;
            case STATE_CHANNEL_ERROR:
                // The channel error view also changes the title and offers no retry, so the user
                // leaves with back.
                setTitle(R.string.device_guide_bind_channel_err);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
                statusInfo.setText(R.string.device_guide_bind_channel_err_info);
                break;
            default:
                break;
        }
    }

    /**
     * Only logs status changes. disconnectBle unregisters it.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLog.logDebug(TAG, "onConnectStatusChanged:" + status);
        }
    };

    /**
     * Drives the handshake. onResponse reports the notify subscription and starts step 7, and
     * onNotify handles each reply and sends the next command.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID uuid, UUID uuid1, byte[] bytes) {
            // Only notifications from the auth characteristic of the sensor's service are handled.
            if (uuid.equals(serviceUuid) && uuid1.equals(authCharUuid)) {
                BleNotifyResult result = new BleNotifyResult(bytes);
                // The pending command is read and cleared before dispatch, so each write is
                // answered by at most one notification. Anything that arrives with nothing pending
                // matches no case.
                byte cmd = pendingCommand;
                pendingCommand = CMD_IDLE;
                switch (cmd) {
                    case 7:
                        // A reply with a different command code is acted on only if it is an
                        // error.
                        if (result.getCmd() == 7) {
                            bindResult = (BindNotifyResult) result.getData();
                            // The next two steps need both the timestamp and the connect key, so a
                            // reply missing either counts as denial.
                            if (bindResult == null || bindResult.getTimestamp() == null || bindResult.getConnectKey() == null) {
                                handleBindError((byte) 7);
                            } else {
                                sendTimestamp(bindResult.getTimestamp());
                            }
                        } else if (result.isError()) {
                            handleBindError((byte) 7);
                        }
                        break;
                    case 8:
                        if (result.getCmd() == 8) {
                            Boolean userConfirm = (Boolean) result.getData();
                            if (userConfirm != null && userConfirm) {
                                // bindResult is set here, because step 8 is only sent after a
                                // complete bind reply.
                                sendConnectKey(bindResult.getConnectKey());
                            } else {
                                handleBindError((byte) 8);
                            }
                        } else if (result.isError()) {
                            handleBindError((byte) 8);
                        }
                        break;
                    case 9:
                        if (result.getCmd() == 9) {
                            Boolean verifyConnectKey = (Boolean) result.getData();
                            if (verifyConnectKey != null && verifyConnectKey) {
                                // The connect key is stored on the device only after the sensor
                                // verifies it.
                                dbDevice.setConnectKey(bindResult.getConnectKey());
                                sendAuthRequest();
                            } else {
                                handleBindError((byte) 9);
                            }
                        } else if (result.isError()) {
                            handleBindError((byte) 9);
                        }
                        break;
                    case 4:
                        if (result.getCmd() == 4) {
                            Integer channel = (Integer) result.getData();
                            if (channel != null) {
                                // The reported channel replaces the plugin's default from onCreate
                                // once the plugin registered under getPlugin() accepts it, and
                                // firmware reading follows.
                                IPlatformPlugin plugin = (IPlatformPlugin) BaseApplication.from(BindActivity.this).getPlatformPlugins().get(getPlugin());
                                if (plugin != null) {
                                    if (TirePressureUtils.isDeviceSupported(channel, plugin)) {
                                        dbDevice.setChannel((long) channel);
                                        requestFirmwareVersion();
                                    } else {
                                        handleChannelError();
                                    }
                                }
                            } else {
                                handleBindError((byte) 4);
                            }
                        } else if (result.isError()) {
                            handleBindError((byte) 4);
                        }
                        break;
                    case 12:
                        if (result.getCmd() == 12) {
                            String ver = (String) result.getData();
                            if (ver != null) {
                                dbDeviceInfo.setFWversion(ver);
                                // When VersionUtils.isNewerVersion("0.3.14", ver) holds, a sub
                                // version read follows. Otherwise the flow goes straight to the
                                // time sync.
                                if (VersionUtils.isNewerVersion("0.3.14", ver)) {
                                    sendFirmwareVersionCheck();
                                } else {
                                    syncDeviceTime();
                                }
                            } else {
                                handleBindError((byte) 12);
                            }
                        } else if (result.isError()) {
                            handleBindError((byte) 12);
                        }
                        break;
                    case 13:
                        if (result.getCmd() == 13) {
                            String subver = (String) result.getData();
                            // The sub version is appended only when both it and the main version
                            // are non-empty. Either way, binding continues.
                            if (!TextUtils.isEmpty(subver) && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
                                dbDeviceInfo.setFWversion(dbDeviceInfo.getFWversion() + subver);
                            }
                            syncDeviceTime();
                        } else if (result.isError()) {
                            handleBindError((byte) 13);
                        }
                        break;
                }
            }
        }

        @Override
        public void onResponse(int status) {
            // A successful subscription starts the handshake with the user id. A failure counts as
            // denial unless the link is gone.
            if (status == 0) {
                BindActivity.this.sendUserId();
            } else {
                if (!checkConnectionLost()) {
                    BindActivity.this.handler.sendEmptyMessage(STATE_AUTH_DENIED);
                }
            }
        }
    };
}
