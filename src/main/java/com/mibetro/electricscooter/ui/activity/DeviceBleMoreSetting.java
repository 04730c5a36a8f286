/*
 * Shows a four-row BLE settings list for one scooter: two switches, a sensor sensitivity choice
 * and a device reset. On creation the page connects through BluetoothManager, and a successful
 * connection leads ConnectCallback to call loadSettings. loadSettings reads three setting bytes
 * into settingValues, which the adapter and view holders render. Taps go through
 * SettingViewHolder.onClick to updateSetting, showSensitivityDialog or showResetConfirm. Each of
 * these sends one BLE request and changes settingValues only after the scooter's reply confirms
 * it. A connection failure or a disconnect event shows a notice and closes the page.
 */
package com.mibetro.electricscooter.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DeviceKey;
import com.mibetro.electricscooter.keyservice.EscooterKeyService;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * 电动车设置页面（Ble设置）
 */
public class DeviceBleMoreSetting extends BaseDeviceActivity {
    private static final String TAG = DeviceBleMoreSetting.class.getSimpleName();

    private RecyclerView recyclerView;
    private SettingsAdapter adapter;

    private DbManager deviceManager;
    private DBDevice device;
    private ConnectCallback connectCallback;

    /**
     * Slot 0 drives the first switch row, slot 1 the second switch row and slot 2 the raw
     * sensitivity value. The three zeros let the list render before loadSettings replaces them
     * with the scooter's reply.
     */
    private byte[] settingValues = new byte[]{0, 0, 0};
    private BleChannelDevice bleController;

    /**
     * sensitivityNames and sensitivityValues are parallel resource arrays. The entry at index i in
     * the names array labels the value at index i, and indexOfValue maps a stored byte back to
     * that index.
     */
    private String[] sensitivityNames;
    private int[] sensitivityValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.elst_more_ble_setting);
        setContentView(R.layout.elst_more_ble_setting);
        deviceManager = DbManager.getInstance(this);
        device = deviceManager.getDevice(getDeviceID());
        connectCallback = new ConnectCallback(this);
        // The BLE channel is keyed by the upper-cased MAC, the same form used for connectBle and
        // for the connect-state listener registration.
        bleController = new ScooterBleConnection(getDevice().getMacAddress().toUpperCase());
        sensitivityNames = getResources().getStringArray(R.array.device_setting_sensor_sensitivity_name);
        sensitivityValues = getResources().getIntArray(R.array.device_setting_sensor_sensitivity_value);
        // The adapter must exist before connectDevice starts, because the connect callback's
        // loadSettings calls adapter.notifyDataSetChanged.
        initRecyclerView();
        connectDevice();
        BluetoothManager.get().addConnectStatusListener(
                device.getMacAddress().toUpperCase(), connectStateListener);
    }

    /**
     * This field is initialised when the instance is constructed, so it is already non-null when
     * onCreate registers it and when onDestroy removes it.
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {

        @Override
        public void onConnectStateChanged(String s, int connectState) {
            AppLog.logDebug(TAG, "onConnectStateChanged  " + connectState);
            // 0: disconnected
            if (connectState == 0) {
                onBleDisconnected();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed with the same upper-cased MAC key used to register it; otherwise
        // the removal would not match the registration.
        bleController.reset();
        BluetoothManager.get().removeConnectStatusListener(device.getMacAddress().toUpperCase(), connectStateListener);
    }

    private void connectDevice() {
        showCircleProgress();
        BluetoothManager.get().connectBle(device.getMacAddress().toUpperCase(),
                false, ScooterUtils.getSupportedUuids(getPluginName()), connectCallback, 247);
    }

    /**
     * The static class with a WeakReference keeps a pending BLE callback from holding the
     * activity. Each callback does nothing once the activity has been collected or is finishing.
     */
    private static class ConnectCallback implements BleResponse<BluetoothGatt> {

        WeakReference<DeviceBleMoreSetting> activityRef;

        private ConnectCallback(DeviceBleMoreSetting activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onResponse(BluetoothGatt gatt) {
            DeviceBleMoreSetting activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.loadSettings();
            }
        }

        @Override
        public void onFailed(int code) {
            DeviceBleMoreSetting activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onBleDisconnected();
            }
        }
    }

    /**
     * Any outcome other than a successful cmd 16 reply with code 0 and a three-byte payload shows
     * an error and closes the page. The rows are never shown with unverified values.
     */
    private void loadSettings() {
        bleController.onStart();
        bleController.sendRequest(0, CommandBuilder.commandGetDeviceSetting(), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleResult) {
                hideCircleProgress();
                if (bleResult.isSuccess()) {
                    BleNotifyResult data = ((BleNotifyResult) bleResult.getData());
                    // The reply is checked for its command id, a zero status code and a byte-array
                    // payload before the payload is trusted.
                    if (16 == data.getCmd() && data.getCode() == 0 && data.getData() instanceof byte[]) {
                        settingValues = (byte[]) data.getData();
                        if (settingValues.length == 3) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                showSnack(getString(R.string.elst_device_setting_ble_cmd_err));
                finish();
            }
        });
    }

    /**
     * The index parameter is the currently selected entry. Picking that same entry sends nothing
     * and only reports success.
     */
    private void showSensitivityDialog(final int index) {
        SelectListDialog dialog = new SelectListDialog(this);
        dialog.setSingleChoiceItems(Arrays.asList(sensitivityNames), index);
        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int itemIndex) {
                if(itemIndex != index) {
                    // The chosen resource value is narrowed to a byte for the command, so only its
                    // low 8 bits reach the scooter.
                    updateSetting(2, (byte) sensitivityValues[itemIndex]);
                }else {
                    showSnack(getString(R.string.modify_success));
                }
            }
        });
        dialog.show();
    }

    /**
     * For rows 0 and 1, value is the currently stored byte and the request asks for its opposite.
     * For example, stored 1 sends 0, and stored 0 or any other value sends 1. For row 2, value is
     * sent unchanged. Any other index returns before the progress indicator is shown.
     */
    private void updateSetting(final int index, final int value) {
        int cmd;
        int newValue;
        switch (index) {
            case 0:
                cmd = 17;
                newValue = value != 0 ? 0 : 1;
                break;
            case 1:
                cmd = 18;
                newValue = value != 0 ? 0 : 1;
                break;
            case 2:
                cmd = 19;
                newValue = value;
                break;
            default:
                return;
        }
        showCircleProgress();
        bleController.sendRequest(0, CommandBuilder.commandSetDeviceSetting((byte) cmd, device.getDeviceID(), (byte) newValue),
                true, new BleNotifyResultParser() {
                    @Override
                    public void onResult(BleResult bleResult) {
                        hideCircleProgress();
                        if (bleResult.isSuccess()) {
                            BleNotifyResult data = ((BleNotifyResult) bleResult.getData());
                            // Any of the three set-command ids with code 0 counts as success; the
                            // reply's cmd is not matched against the one sent.
                            if (data.getCode() == 0
                                    && (17 == data.getCmd() || 18 == data.getCmd() || 19 == data.getCmd())) {
                                settingValues[index] = (byte) newValue;
                                adapter.notifyItemChanged(index);
                                showSnack(getString(R.string.modify_success));
                                return;
                            }
                        }
                        // Rebinding on failure makes the switch show the stored byte again,
                        // undoing the check state the user's tap already changed.
                        adapter.notifyItemChanged(index);
                        showSnack(getString(R.string.modify_fail));
                    }
                });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.elst_item_more_ble_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count is one more than the number of setting bytes. The extra last row (position
            // 3) is the reset entry.
            return settingValues == null ? 0 : settingValues.length + 1;
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout valueContainer;
        TextView titleView;
        TextView valueView;
        Switch switchView;
        View lineView;

        public SettingViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            valueContainer = (LinearLayout) view.findViewById(R.id.value_container);
            valueView = (TextView) view.findViewById(R.id.value);
            switchView = (Switch) view.findViewById(R.id.switch_btn);

            lineView = view.findViewById(R.id.line);
            // The switch's own click goes to onClick. Rows 2 and 3 additionally make the whole
            // item clickable in bind.
            switchView.setOnClickListener(this);
        }

        public void bind(int position) {
            if (position == 0) {
                titleView.setText(R.string.elst_device_setting_ble_key_out);
                switchView.setVisibility(View.VISIBLE);
                // Masking with 0xFF reads the byte as unsigned. Only an exact stored value of 1
                // shows the switch as on.
                switchView.setChecked(1 == (settingValues[0] & 0xFF));
                valueContainer.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                titleView.setText(R.string.elst_device_setting_no_move);
                switchView.setVisibility(View.VISIBLE);
                switchView.setChecked(1 == (settingValues[1] & 0xFF));
                valueContainer.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                titleView.setText(R.string.elst_device_setting_sensor_sensitivity);
                switchView.setVisibility(View.GONE);
                valueContainer.setVisibility(View.VISIBLE);
                // If the stored value matches no entry, indexOfValue returns 0, so the first
                // sensitivity name is shown.
                valueView.setText(sensitivityNames[indexOfValue(settingValues[2] & 0xFF, sensitivityValues)]);
                lineView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
            } else {
                titleView.setText(R.string.elst_device_setting_reset_device);
                switchView.setVisibility(View.GONE);
                valueContainer.setVisibility(View.INVISIBLE);
                valueView.setText("");
                lineView.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which decides the action.
            // Positions 0 and 1 fall through to the toggle in updateSetting.
            if (getAdapterPosition() == 3) {
                showResetConfirm();
            } else if (getAdapterPosition() == 2) {
                showSensitivityDialog(indexOfValue(settingValues[2] & 0xFF, sensitivityValues));
            } else {
                updateSetting(getAdapterPosition(), settingValues[getAdapterPosition()] & 0xFF);
            }
        }
    }

    /**
     * Both sides are compared as unsigned bytes, because settingValues holds signed bytes. For
     * example, a stored byte of -56 becomes 200 and matches a resource value of 200 (or of 456,
     * whose low byte is also 200). The first match wins, and no match returns 0.
     */
    public int indexOfValue(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (value == (values[i] & 0xFF)) {
                return i;
            }
        }
        return 0;
    }

    private void showResetConfirm() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.elst_device_setting_reset_device_tip));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 starts the reset by first looking up the key needed for the reset
                // command.
                resetDevice(0, null);
            }
        });
        dialog.show();
    }

    /**
     * The method runs in two stages. With type 0 it finds a key, preferring the cached app key
     * from the device detail record and otherwise requesting one from EscooterKeyService. It then
     * calls itself with type 1 and that key, and the type 1 call sends the reset command over BLE.
     * The progress indicator stays visible across both stages and is hidden on each failure branch
     * or when the BLE reply arrives.
     */
    private void resetDevice(int type, String mKey) {
        showCircleProgress();
        if (type == 0) {
            DBDeviceDetail dbDeviceDetail = deviceManager.getDeviceDetail(device.getDeviceID());
            if (dbDeviceDetail != null && !TextUtils.isEmpty(dbDeviceDetail.getEscooterAppKey())) {
                // The locally stored key is used without a network request when it is present and
                // non-empty.
                resetDevice(1, dbDeviceDetail.getEscooterAppKey());
            } else {
                new EscooterKeyService(this, new ResponseListener<DeviceKey>() {
                    @Override
                    public void onResponse(DeviceKey key) {
                        // A null reply or an empty key counts as failure, the same as a service
                        // error.
                        if (key != null && !TextUtils.isEmpty(key.getKey())) {
                            resetDevice(1, key.getKey());
                        } else {
                            hideCircleProgress();
                            showSnack(getString(R.string.elst_reset_device_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.elst_reset_device_fail));
                    }
                }).requestKey(getDeviceID());
            }
        } else {
            // onStart is called again before sending, matching the call in loadSettings.
            bleController.onStart();
            bleController.sendRequest(0, CommandBuilder.commandResetDeviceByKey(mKey), true, new BleNotifyResultParser() {
                @Override
                public void onResult(BleResult bleResult) {
                    hideCircleProgress();
                    if (bleResult.isSuccess()) {
                        BleNotifyResult data = ((BleNotifyResult) bleResult.getData());
                        // A reset counts as successful only when the reply carries command id 47
                        // with status code 0.
                        if (47 == data.getCmd() && data.getCode() == 0) {
                            showSnack(getString(R.string.elst_reset_device_success));
                            return;
                        }
                    }
                    showSnack(getString(R.string.elst_reset_device_fail));
                }
            });
        }
    }

    /**
     * This is reached from ConnectCallback.onFailed and from the connect-state listener when the
     * state is 0. The notice is shown at once, and the page is closed 100 ms later unless it is
     * already finishing.
     */
    private void onBleDisconnected() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    hideCircleProgress();
                    finish();
                }
            }
        }, 100);

        showSnack(getString(R.string.elst_device_setting_ble_disconnect));
    }
}
