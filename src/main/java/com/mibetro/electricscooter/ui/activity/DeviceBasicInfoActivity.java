/*
 * Shows a scrollable list of a scooter's basic details and, after a hidden tap gesture, four extra
 * voltage readings fetched over Bluetooth LE. The `items` list decides which rows exist and in
 * what order, and the adapter binds each row by its key, reading from `deviceDetail` or the four
 * voltage fields. Details come first from the local database in initViews, then from a server
 * request that replaces them when a reply arrives. Five quick taps on the title-bar button call
 * connectBle, whose connect callback runs subscribeVoltages. That method appends the four voltage
 * rows once and refreshes the list.
 */
package com.mibetro.electricscooter.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.DeviceBriefService;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Row keys double as case labels in bind, so each must stay a unique compile-time constant.
 */
public class DeviceBasicInfoActivity extends BaseDeviceActivity {
    public static final String KEY_DEVICE_ID = "Device_id";
    public static final String KEY_MODEL = "Model";
    public static final String KEY_CONTROL = "Control";
    public static final String KEY_FRAME_NUMBER = "Frame_number";
    public static final String KEY_MOTOR_HAO = "Motor_Hao";
    public static final String KEY_BATTERY_NUMBER = "Battery_number";
    public static final String KEY_SUB_V_MCU = "sub_v_mcu";
    public static final String KEY_SUB_V_CONTROL = "sub_v_control";
    public static final String KEY_SUB_V_BMS = "sub_v_bms";
    public static final String KEY_SUB_V_PANEL = "sub_v_panel";

    /**
     * Ordered row keys: a row's position in this list is its adapter position, and the last entry
     * is the row that hides its divider. Rows are only ever appended, never removed.
     */
    private List<String> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private DeviceInfoAdapter adapter;
    private DBDeviceDetail deviceDetail;

    /**
     * Created lazily by connectBle and reused on later connects; onDestroy resets it only if it
     * was ever created.
     */
    private com.mibetro.ble.core.BleChannelDevice bleConnection;
    /**
     * Sliding window of the last five tap times in uptime milliseconds, with index 0 the oldest; a
     * zero slot means no tap is recorded there.
     */
    private long[] clickTimes = new long[5];

    /**
     * Set once the voltage rows are added; after that, taps return early and later voltage replies
     * add nothing.
     */
    private boolean hasSubVoltages;
    /**
     * -1 means not read yet; bind shows an empty value for any negative voltage.
     */
    private int mcuVoltage = -1;
    private int controlVoltage = -1;
    private int bmsVoltage = -1;
    private int panelVoltage = -1;

    private void connectBle() {
        // Without a stored MAC address there is nothing to connect to, so the gesture does
        // nothing.
        if (deviceDetail != null
                && !TextUtils.isEmpty(deviceDetail.getMacAddress())) {
            if (bleConnection == null) {
                // The MAC is upper-cased here and in the connect call, so both use the same
                // address string.
                bleConnection = new ScooterBleConnection(deviceDetail.getMacAddress().toUpperCase());
            }
            // The outcome arrives in bleResponse: success leads to subscribeVoltages, and failure
            // hides the progress indicator and shows a snack.
            BluetoothManager.get().connectBle(deviceDetail.getMacAddress().toUpperCase(),
                    false, ScooterConstants.BASIC_UUID_PAIRS,
                    bleResponse, 247);
        }
    }
    /**
     * Created in onCreate. A tap can only arrive after that, so it is set by the time connectBle
     * passes it on.
     */
    private BleConnectCallback bleResponse;

    /**
     * Runs only from the connect-success callback. connectBle has already created bleConnection
     * by then, so it is non-null here. Loading is hidden on every result, including failures,
     * which leave the screen unchanged.
     */
    private void subscribeVoltages() {
        // The progress indicator is shown before the request and hidden at the top of onResult,
        // whatever the result.
        showCircleProgress();

        bleConnection.onStart();
        bleConnection.sendRequest(0, CommandBuilder.commandDeviceSubV(), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleResult) {
                hideCircleProgress();

                if (bleResult.isSuccess()) {
                    BleNotifyResult notifyResult = (BleNotifyResult) bleResult.getData();
                    // Only a reply for command 23 that carries a payload is used; replies for any
                    // other command are ignored.
                    if (23 == notifyResult.getCmd() && notifyResult.getData() != null) {
                        byte[] bytes = (byte[]) notifyResult.getData();
                        // The payload must be exactly four 16-bit values, and the flag stops a
                        // second matching reply from appending the four rows again.
                        if (bytes.length == 8 && !hasSubVoltages) {
                            hasSubVoltages = true;
                            items.add(KEY_SUB_V_MCU);
                            items.add(KEY_SUB_V_CONTROL);
                            items.add(KEY_SUB_V_BMS);
                            items.add(KEY_SUB_V_PANEL);
                            // Each reading is two bytes at offsets 0, 2, 4 and 6, read through
                            // ByteUtil.toShort, so each value fits in a short; a negative result
                            // later shows as blank.
                            mcuVoltage = ByteUtil.toShort(ByteUtil.get(bytes, 0, 2), true);
                            controlVoltage = ByteUtil.toShort(ByteUtil.get(bytes, 2, 2), true);
                            bmsVoltage = ByteUtil.toShort(ByteUtil.get(bytes, 4, 2), true);
                            panelVoltage = ByteUtil.toShort(ByteUtil.get(bytes, 6, 2), true);
                            // A full refresh is used because four rows were appended to the end of
                            // the list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * The error code is not used; every failure shows the same message.
     */
    private void onConnectFailed(int errCode) {
        hideCircleProgress();
        showSnack("connect fail");
    }

    /**
     * Static, and holding only a weak reference, so a pending Bluetooth callback does not keep a
     * closed screen alive. Both callbacks drop the result if the activity is gone or finishing.
     */
    private static class BleConnectCallback implements BleResponse<BluetoothGatt> {
        WeakReference<DeviceBasicInfoActivity> activityRef;

        private BleConnectCallback(DeviceBasicInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(BluetoothGatt data) {
            DeviceBasicInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.subscribeVoltages();
            }
        }

        @Override
        public void onFailed(int code) {
            DeviceBasicInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onConnectFailed(code);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.elst_device_base_info);
        setContentView(R.layout.elst_activity_base_info);

        initViews();

        // The request starts right after initViews, so the list shows the database copy first and
        // the server copy if one arrives.
        loadDeviceDetail();

        // Created after initViews so the tap handler's target exists before any tap can reach
        // connectBle.
        bleResponse = new BleConnectCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleConnection != null) {
            // Only a connection created by connectBle exists to reset.
            bleConnection.reset();
        }
    }

    private void initViews() {
        // The button shows only spaces, so it works as a hidden trigger.
        setNextButton("  ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSubVoltages) {
                    return;
                }
                // five taps within three seconds connect over BLE to read the sub-voltages
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the last five taps is within three seconds of now. For
                // taps at 1000, 1800, 2500, 3300 and 3900 ms, clickTimes[0] is 1000, which is at
                // least 3900 - 3000 = 900, so it fires.
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 3000) {
                    // The connection is skipped when getPluginName() returns exactly this name,
                    // but the tap window is still cleared below.
                    if (!"MaiHighElectriScooter".equals(getPluginName())) {
                    connectBle();
                    }
                    // Zeroing the window means the next trigger needs five fresh taps.
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                }
            }
        });

        // Base rows; subscribeVoltages appends the voltage rows after these.
        items.add(KEY_DEVICE_ID);
        items.add(KEY_MODEL);
        items.add(KEY_CONTROL);
        items.add(KEY_BATTERY_NUMBER);

        // Local copy that is shown until loadDeviceDetail's reply replaces it. If it is null, rows
        // show empty values and connectBle does nothing.
        deviceDetail = DbManager.getInstance(this).getDeviceDetail(
                getDeviceID());
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceInfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadDeviceDetail() {
        showCircleProgress();
        DeviceBriefService service = new DeviceBriefService(this, new ResponseListener<DBDeviceDetail>() {
            @Override
            public void onResponse(DBDeviceDetail data) {
                hideCircleProgress();
                // A null reply keeps the database copy already on screen.
                if (data != null) {
                    deviceDetail = data;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are silent, and the database copy stays in place.
                hideCircleProgress();
            }
        });
        service.requestDeviceBrief(getDeviceID());
    }

    public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoViewHolder> {

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(DeviceInfoViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public DeviceInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceInfoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_basic_info, parent, false));
        }
    }

    public class DeviceInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View divider;
        ImageView arrowView;

        public DeviceInfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            divider = itemView.findViewById(R.id.line);
        }

        /**
         * Sets the name, value, arrow and click target from the row key. Values come from
         * deviceDetail or the voltage fields, and the empty string is used when a value is
         * missing.
         */
        public void bind(int position) {
            String item = items.get(position);
            String str = "";
            switch (item) {
                case KEY_DEVICE_ID: {
                    nameView.setText(R.string.elst_basic_info_deviceId);
                    // A missing detail or an empty field sets the empty string, so a reused holder
                    // never keeps text from another row.
                    valueView.setText(deviceDetail != null
                            && !TextUtils.isEmpty(deviceDetail.getDeviceID()) ? deviceDetail.getDeviceID() : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                }
                case KEY_MODEL: {
                    nameView.setText(R.string.elst_basic_info_module);
                    valueView.setText(deviceDetail != null
                            && !TextUtils.isEmpty(deviceDetail.getEscooterNameEN()) ? deviceDetail.getEscooterNameEN() : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                }
                case KEY_CONTROL: {
                    nameView.setText(R.string.elst_basic_info_center_control);
                    valueView.setText(deviceDetail != null
                            && !TextUtils.isEmpty(deviceDetail.getImei()) ? deviceDetail.getImei() : str);
                    arrowView.setVisibility(View.GONE);
                    break;
                }
                case KEY_FRAME_NUMBER: {
                    nameView.setText(R.string.elst_basic_info_frame);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                }
                case KEY_MOTOR_HAO: {
                    nameView.setText(R.string.elst_basic_info_motor);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                }
                case KEY_BATTERY_NUMBER: {
                    nameView.setText(R.string.elst_basic_info_battery);
                    valueView.setText(deviceDetail != null
                            && !TextUtils.isEmpty(deviceDetail.getBatteryNumber()) ? deviceDetail.getBatteryNumber() : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                }
                // Voltage rows exist only after subscribeVoltages has run; a negative reading
                // shows the empty string.
                case KEY_SUB_V_MCU: {
                    nameView.setText(getString(R.string.elst_basic_info_v_mcu));
                    valueView.setText(mcuVoltage >= 0 ? String.valueOf(mcuVoltage) : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                }
                case KEY_SUB_V_CONTROL: {
                    nameView.setText(getString(R.string.elst_basic_info_v_control));
                    valueView.setText(controlVoltage >= 0 ? String.valueOf(controlVoltage) : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                }
                case KEY_SUB_V_BMS: {
                    nameView.setText(getString(R.string.elst_basic_info_v_bms));
                    valueView.setText(bmsVoltage >= 0 ? String.valueOf(bmsVoltage) : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                }
                case KEY_SUB_V_PANEL: {
                    nameView.setText(getString(R.string.elst_basic_info_v_panel));
                    valueView.setText(panelVoltage >= 0 ? String.valueOf(panelVoltage) : str);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                }
                default: {
                    break;
                }

            }

            // The divider is hidden only under the last row. Both branches set it because holders
            // are reused across positions.
            if (position == items.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
        }

    }

}
