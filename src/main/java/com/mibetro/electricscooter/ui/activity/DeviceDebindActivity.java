/*
 * Runs the screen that unbinds a scooter, first over Bluetooth and then on the server. It looks up
 * the stored device, fetches its BLE key from a service, then connects to the scooter through the
 * shared Bluetooth manager. On connect it sends an unbind command and checks the notify result.
 * For result codes it accepts, it asks the server to unbind and deletes the local record. Each
 * outcome goes through showStatus, which redraws the status area and offers reconnect, force
 * delete or a confirm button that closes the screen.
 */
package com.mibetro.electricscooter.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.BleKeyService;
import com.mibetro.electricscooter.api.UnbindDeviceService;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.BleKey;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.ui.alarm.DeviceDetailFragment;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.ref.WeakReference;

/**
 * handler, handleMessage, getDeviceID, getPluginName and showSnack are inherited from
 * BaseDeviceActivity, so the device being unbound is chosen by the base class, not by the MAC
 * extra.
 */
public class DeviceDebindActivity extends BaseDeviceActivity {

    private static final String TAG = DeviceDebindActivity.class.getSimpleName();

    /**
     * Key used both for the launching intent extra and for the saved-state bundle; the value is
     * upper-cased in several places, so it must be present.
     */
    public static final String EXTRA_MAC = "mac";
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusDescription;
    private TextView nextButton;
    private View actionContainer;
    private View reconnectView;
    private View forceDeleteView;
    private String macAddress;

    /**
     * Built once in onCreate for the upper-cased MAC; it carries the unbind command and is reset
     * in onDestroy.
     */
    private BleChannelDevice bleController;
    private DbManager deviceManager;
    private DBDevice device;
    private BleKey bleKey;
    private BleDebindCallback bleCallback;
    /**
     * Posted 3000 ms after an unbind notify arrives; handleMessage then drops the Bluetooth link.
     */
    private static final int MSG_DEBIND_TIMEOUT = 1;


    /**
     * Set once any unbind notify result has arrived; after that, onBleFailed no longer switches
     * the screen to the disconnected state.
     */
    private boolean notifyReceived = false;

    /**
     * The state values are only compared for equality in showStatus, so their numbers imply no
     * order.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_DEBIND_SUCCESS = 9;
    private static final int STATE_DEBIND_ERROR = 8;
    private static final int STATE_DEBIND_FAILED = 6;
    private static final int STATE_DEBIND_FAILED_RETRYABLE = 4;
    private static final int STATE_DEBIND_OTHER_FAILED = 5;
    private static final int STATE_DEBIND_DISCONNECTED = 1;
    private static final int STATE_CONNECT_FAILED = 3;
    private static final int STATE_DEBIND_TOAST_EXIT = 7;

    /**
     * Spins the refresh icon while work is in progress; showStatus clears it whenever a final icon
     * is shown.
     */
    private RotateAnimation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored bundle takes priority, but the intent extra is still the fallback if the
        // bundle has no MAC.
        if (savedInstanceState != null) {
            macAddress = savedInstanceState.getString(EXTRA_MAC, getIntent().getStringExtra(EXTRA_MAC));
        } else {
            macAddress = getIntent().getStringExtra(EXTRA_MAC);
        }

        setContentView(R.layout.elst_activity_debind);
        initViews();
        deviceManager = DbManager.getInstance(this);
        bleCallback = new BleDebindCallback(this);
        // Upper-casing keeps the address in the same form used for connectBle and disconnect.
        bleController = new ScooterBleConnection(macAddress.toUpperCase());
        // The spinner is shown before fetchBleKey, so the user sees progress while the key request
        // is pending.
        showDebindingStatus();
        fetchBleKey();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy always resets the BLE channel, but it only asks the manager to disconnect for
        // that one plugin name.
        bleController.reset();
        if ("MaiHighElectriScooter".equals(getPluginName())) {
            // Both callbacks are empty, so the outcome of the disconnect is ignored.
            BluetoothManager.get().disconnect(macAddress.toUpperCase(), new BleResponse<Void>() {
                @Override
                public void onResponse(Void result) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }

    }

    /**
     * The callback holds the activity weakly so a late Bluetooth callback cannot keep a destroyed
     * screen alive, and a collected or finishing activity simply gets no update.
     */
    private static class BleDebindCallback implements BleResponse<BluetoothGatt> {
        WeakReference<DeviceDebindActivity> activityRef;

        private BleDebindCallback(DeviceDebindActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(BluetoothGatt gatt) {
            DeviceDebindActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.startDebind();
            }
        }

        @Override
        public void onFailed(int code) {
            DeviceDebindActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onBleFailed(code);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // When the timeout fires, the device is disconnected only for the same plugin name
            // checked in onDestroy; for other plugins the message does nothing.
            case MSG_DEBIND_TIMEOUT:
                if ("MaiHighElectriScooter".equals(getPluginName())) {
                    BluetoothManager.get().disconnect(macAddress.toUpperCase(), new BleResponse<Void>() {
                        @Override
                        public void onResponse(Void result) {

                        }

                        @Override
                        public void onFailed(int code) {

                        }
                    });
                }
                break;
        }
    }

    private void connectDevice(String mac) {
        // Dropping any pending timeout first stops a disconnect scheduled by an earlier attempt
        // from tearing down this new connection.
        handler.removeMessages(MSG_DEBIND_TIMEOUT);
        // The outcome arrives on bleCallback: success leads to startDebind, failure to
        // onBleFailed.
        BluetoothManager.get().connectBle(mac, false, ScooterUtils.getSupportedUuids(getPluginName()), bleCallback, 247);
    }

    private void startDebind() {
        // STATE_CONNECTING only hides the action panel and next button, leaving the spinner and
        // "debinding" text from showDebindingStatus.
        showStatus(STATE_CONNECTING);
        sendDebindCommand();
    }

    private void fetchBleKey() {
        // If no stored record matches the base class device ID, the method returns without a
        // request and the debinding status stays on screen.
        device = deviceManager.getDevice(getDeviceID());
        if (device == null) return;
        BleKeyService bleKeyService = new BleKeyService(this, new ResponseListener<BleKey>() {
            @Override
            public void onResponse(BleKey value) {
                if (isFinishing()) return;
                if (value != null) {
                    bleKey = value;
                    connectDevice(macAddress.toUpperCase());
                } else {
                    showStatus(STATE_DEBIND_FAILED);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                // These two error codes show a snack and close the screen; every other code shows
                // the failed state with a confirm button.
                if (503301 == errCode || 503300 == errCode) {
                    showStatus(STATE_DEBIND_TOAST_EXIT);
                } else {
                    showStatus(STATE_DEBIND_FAILED);
                }
            }
        });
        // bleKey is stored before connectDevice runs, so sendDebindCommand can read it after the
        // connection succeeds.
        bleKeyService.requestBleKey(device.getDeviceID());

    }

    private void sendDebindCommand() {
        // onStart is called on the channel before each request, including those after a reconnect.
        bleController.onStart();
        bleController.sendRequest(0, CommandBuilder.commandUnBind(bleKey.getBlueKey()),
                true, new BleNotifyResultParser() {
                    @Override
                    public void onResult(BleResult bleResult) {
                        AppLog.logDebug(TAG, "ble debind  " + bleResult.getStatus());
                        // The flag and the 3000 ms disconnect timeout are set for every result,
                        // successful or not, before it is examined.
                        notifyReceived = true;
                        handler.sendEmptyMessageDelayed(MSG_DEBIND_TIMEOUT, 3000L);
                        if (bleResult.isSuccess()) {
                            BleNotifyResult result = (BleNotifyResult) bleResult.getData();
                            AppLog.logDebug(TAG, "ble debind notifyResult " + result.getCode());
                            // Only cmd 4 is checked: code 0 or 6 goes on to the server unbind, and
                            // code 7 shows the "other fail" state. Any other cmd or code, or an
                            // unsuccessful result, falls through to STATE_DEBIND_ERROR; for
                            // example, cmd 4 with code 3 ends there.
                            if (4 == result.getCmd() && result.getCode() == 0) {
                                unbindDevice(device, null);
                                return;
                            } else if (4 == result.getCmd() && 6 == result.getCode()) {
                                unbindDevice(device, null);
                                return;
                            } else if (4 == result.getCmd() && 7 == result.getCode()) {
                                showStatus(STATE_DEBIND_OTHER_FAILED);
                                return;
                            }
                        }
                        showStatus(STATE_DEBIND_ERROR);
                    }
                });

    }

    /**
     * force is null on the Bluetooth path and true on the force-delete path; in both cases the
     * server call uses the record's own device ID.
     */
    private void unbindDevice(final DBDevice dbDevice, Boolean force) {
        UnbindDeviceService unbindDeviceService = new UnbindDeviceService(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean value) {
                // On server success, other screens are told to refresh and the local record is
                // removed before the result code and success state are set.
                ScooterUtils.notifyAutoRefresh(DeviceDebindActivity.this);
                deviceManager.removeDevice(dbDevice);
                setResult(DeviceDetailFragment.RESULT_DEBIND);
                showStatus(STATE_DEBIND_SUCCESS);
            }

            @Override
            public void onError(int errCode, String msg) {
                // RESULT_DEBIND is set on server failure too, so the caller sees the same result code
                // whether or not the unbind succeeded.
                setResult(DeviceDetailFragment.RESULT_DEBIND);
                showStatus(STATE_DEBIND_FAILED);
            }
        });
        unbindDeviceService.unbindDevice(dbDevice.getDeviceID(), force);
    }

    /**
     * Reconnect skips the key fetch and reuses the bleKey already loaded.
     */
    private View.OnClickListener reconnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDebindingStatus();
            connectDevice(macAddress.toUpperCase());
        }
    };
    /**
     * Force delete asks for confirmation first; only the dialog's confirm button calls
     * forceDebind.
     */
    private View.OnClickListener forceDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showForceDebindDialog();
        }
    };

    private void initViews() {
        setTitle(getString(R.string.elst_debind_device));
        statusIcon = (ImageView) findViewById(R.id.debind_status_icon);
        statusInfo = (TextView) findViewById(R.id.debind_status_info);
        statusDescription = (TextView) findViewById(R.id.debind_status_description);
        nextButton = (TextView) findViewById(R.id.next);
        actionContainer = findViewById(R.id.action_container);
        forceDeleteView = findViewById(R.id.force_delete);
        forceDeleteView.setOnClickListener(forceDeleteListener);
        reconnectView = findViewById(R.id.reconnect);
        reconnectView.setOnClickListener(reconnectListener);

        // Turns 0 to 360 degrees around the icon's centre, 1500 ms per turn, repeating until
        // cleared.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * The record is read again, so a force delete also works when the earlier fetch never stored
     * it; if none is found, the spinner stays and nothing is sent.
     */
    private void forceDebind() {
        showDebindingStatus();
        device = deviceManager.getDevice(getDeviceID());
        if (device == null) return;
        unbindDevice(device, true);
    }

    private void showDebindingStatus() {
        statusIcon.setImageResource(R.mipmap.elst_ic_status_refresh);
        statusIcon.setAnimation(rotateAnimation);
        statusInfo.setText(getString(R.string.elst_debinding_device));
        statusDescription.setText("");
        nextButton.setVisibility(View.GONE);
        actionContainer.setVisibility(View.GONE);
    }

    /**
     * Cancel passes no listener, so it only closes the dialog.
     */
    private void showForceDebindDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.elst_force_debind_device_tip));
        messageDialog.setLeftButton(getString(R.string.cancel), null);
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceDebind();
            }
        });
        messageDialog.show();
    }

    /**
     * Only connection failures before any unbind notify are shown, after a 200 ms delay; failures
     * after a notify, such as the timed disconnect, are only logged.
     */
    private void onBleFailed(int failCode) {
        AppLog.logDebug(TAG, "on failed " + failCode);
        if (!notifyReceived)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStatus(STATE_DEBIND_DISCONNECTED);
                }
            }, 200L);

    }

    /**
     * Each state sets the icon, the text, whether the reconnect/force-delete panel shows, which of
     * its buttons are enabled, and whether a confirm button closes the screen.
     */
    private void showStatus(int status) {
        // Disconnected enables both reconnect and force delete so the user can try again or remove
        // the device without Bluetooth.
        if (STATE_DEBIND_DISCONNECTED == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(R.string.elst_ble_connect_err);
            actionContainer.setVisibility(View.VISIBLE);
            forceDeleteView.setEnabled(true);
            reconnectView.setEnabled(true);
            nextButton.setVisibility(View.GONE);
            nextButton.setText("");
            nextButton.setOnClickListener(null);
        } else if (STATE_CONNECTING == status) {
            actionContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else if (STATE_CONNECT_FAILED == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(R.string.elst_ble_connect_err);
            actionContainer.setVisibility(View.VISIBLE);
            forceDeleteView.setEnabled(true);
            reconnectView.setEnabled(true);
            nextButton.setVisibility(View.GONE);
            nextButton.setText("");
            nextButton.setOnClickListener(null);
        } else if (STATE_DEBIND_FAILED == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(R.string.elst_debind_device_fail);
            actionContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.confirm);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (STATE_DEBIND_FAILED_RETRYABLE == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(R.string.elst_debind_device_fail);
            actionContainer.setVisibility(View.VISIBLE);
            forceDeleteView.setEnabled(true);
            reconnectView.setEnabled(false);
            nextButton.setVisibility(View.GONE);
            nextButton.setText("");
            nextButton.setOnClickListener(null);
        } else if (STATE_DEBIND_OTHER_FAILED == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(R.string.elst_debind_device_other_fail);
            actionContainer.setVisibility(View.VISIBLE);
            forceDeleteView.setEnabled(true);
            reconnectView.setEnabled(false);
            nextButton.setVisibility(View.GONE);
            nextButton.setText("");
            nextButton.setOnClickListener(null);
        } else if (STATE_DEBIND_SUCCESS == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_success);
            statusInfo.setText(R.string.elst_debind_device_success);
            actionContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.confirm);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (STATE_DEBIND_ERROR == status) {
            statusIcon.clearAnimation();
            statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
            statusInfo.setText(R.string.elst_debind_device_fail);
            actionContainer.setVisibility(View.VISIBLE);
            forceDeleteView.setEnabled(true);
            reconnectView.setEnabled(false);
            nextButton.setVisibility(View.GONE);
            nextButton.setText("");
            nextButton.setOnClickListener(null);
        } else if (STATE_DEBIND_TOAST_EXIT == status) {
            showSnack(getString(R.string.elst_debind_device_toast));
            finish();
        }
    }

}
