/*
 * Lists BLE devices from an earlier scan so the user can bind one (type 0) or, for any other type,
 * pass its address to PatchKeyActivity. The list comes from a parcelable extra or from saved
 * state, loses entries named "NULL", and backs a RecyclerView via DeviceAdapter. Binding is a
 * chain: connectDevice registers a ScooterBleConnection and starts a GATT connection, and
 * GattConnectCallback passes the connected address to checkNetworkStatus. A network-switch reply
 * may lead to queryBindStatus, and each outcome opens the next activity and finishes this one.
 * Every connection kept in connectionMap is reset in onDestroy.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppHelper;
import io.reactivex.functions.Action;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScanResultActivity extends GuideBaseActivity {
    /**
     * Bundle key for both the launching intent's extra and the saved instance state, so a
     * recreated activity reads the list back under the same name.
     */
    public static final String SCAN_RESULT_LIST_KEY = "scanResultList";

    public static final String TAG = ScanActivity.class.getSimpleName();

    /**
     * Filtered in place by removeInvalidDevices. It stays null when neither source holds the list;
     * in that case the adapter is never created and the error view shows.
     */
    private ArrayList<BleDevice> scanResults;

    private View refreshView;
    private RecyclerView listView;
    private DeviceAdapter adapter;
    private View errorContainer;

    /**
     * Created once in onCreate and reused for every connectBle call, so repeated taps share one
     * callback object.
     */
    private GattConnectCallback gattConnectCallback;

    /**
     * Keyed by the device address in upper case; connectDevice and checkNetworkStatus both
     * upper-case the address so their lookups agree.
     */
    private Map<String, BleChannelDevice> connectionMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.elst_activity_guide_scan_result);

        if (getType() == 0) {
            setTitle(getString(R.string.elst_add_device));
        } else {
            setTitle(getString(R.string.elst_key_to_patch_scan_title));
        }

        // Saved state takes priority over the intent, so a recreated activity shows the list as
        // last saved, which is already filtered.
        if (savedInstanceState != null) {
            scanResults = savedInstanceState.getParcelableArrayList(SCAN_RESULT_LIST_KEY);
        } else {
            scanResults = getIntent().getParcelableArrayListExtra(SCAN_RESULT_LIST_KEY);
        }
        gattConnectCallback = new GattConnectCallback(this);
        // Filtering runs before initViews so the empty check sees the result: three scanned
        // devices, one of them named "NULL", give two rows, while a list holding only "NULL"
        // entries shows the error container instead.
        removeInvalidDevices(scanResults);
        initViews();
    }

    private void initViews() {
        refreshView = findViewById(R.id.refresh);
        errorContainer = findViewById(R.id.error_container);
        listView = findViewById(R.id.list);
        // Refresh restarts the scan: when the check's second action runs, it opens ScanActivity
        // with the SSID prefix for binding or the key prefix otherwise, and finishes this screen.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.checkBluetoothEnvironment(ScanResultActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Intent intent = createIntent(ScanActivity.class);
                        intent.putExtra("extra_ssid_prefix", getType() == 0 ? ScooterUtils.getSsidPrefix(getPlugin()) : ScooterUtils.getKeyPrefix(getPlugin()));
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });
        // Null and empty lists are handled alike; the layout manager and adapter are attached only
        // when there is something to show.
        if (scanResults == null || scanResults.size() == 0) {
            listView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            errorContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setItemAnimator(new DefaultItemAnimator());
            adapter = new DeviceAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets every channel created by connectDevice; entries are never removed before this, so
        // each address tapped while the screen lived is reset once.
        for (String key : connectionMap.keySet()) {
            BleChannelDevice connection = connectionMap.get(key);
            if (connection != null) {
                connection.reset();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list only when one exists; otherwise a recreated onCreate falls back to the
        // intent extra again.
        if (scanResults != null) {
            outState.putParcelableArrayList(SCAN_RESULT_LIST_KEY, scanResults);
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private View dividerView;
        private TextView actionView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            dividerView = itemView.findViewById(R.id.divide);
            actionView = itemView.findViewById(R.id.action);
            actionView.setOnClickListener(this);
        }

        /**
         * Reads the row's position from getAdapterPosition rather than the index passed to
         * onBindViewHolder, then picks the action label by type.
         */
        public void bind() {
            int position = getAdapterPosition();
            BleDevice device = scanResults.get(position);
            titleView.setText(device.getName());
            if (getType() == 0) {
                actionView.setText(getString(R.string.elst_bind));
            } else {
                actionView.setText(getString(R.string.elst_write));
            }
            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Taps that ClickThrottle reports as too fast are dropped before any Bluetooth check
            // runs.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            AppHelper.checkBluetoothEnvironment(ScanResultActivity.this, new Action() {
                @Override
                public void run() throws Exception {
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    // Position is read again when the check's second action runs, so the device is
                    // whichever one sits at this row at that moment.
                    BleDevice device = scanResults.get(getAdapterPosition());
                    if (getType() == 0) {
                        connectDevice(device);
                    } else {
                        openPatchKeyActivity(device);
                    }
                }
            });
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public void onBindViewHolder(DeviceViewHolder viewHolder, int i) {
            viewHolder.bind();
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DeviceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.elst_item_scan_result, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return scanResults == null ? 0 : scanResults.size();
        }
    }

    /**
     * Shows the progress spinner; the callbacks in checkNetworkStatus and queryBindStatus, or
     * openBindResultActivity, hide it later.
     */
    private void connectDevice(BleDevice device) {
        showCircleProgress("");
        // Reuses the connection object for an address already tapped, so repeated taps on one
        // device keep a single map entry; the GATT connect below still runs every time.
        if (!connectionMap.containsKey(device.getAddress().toUpperCase())) {
            ScooterBleConnection connection = new ScooterBleConnection(device.getAddress().toUpperCase());
            connectionMap.put(device.getAddress().toUpperCase(), connection);
        }
        BluetoothManager.get().connectBle(device.getAddress().toUpperCase(), false,
                ScooterUtils.getSupportedUuids(getPlugin()), gattConnectCallback, 247);
    }

    private void checkNetworkStatus(String mac) {
        BleChannelDevice channel = connectionMap.get(mac.toUpperCase());
        if (channel == null) {
            return;
        }

        // The channel is started here before the first request; queryBindStatus later sends on the
        // same channel without starting it again.
        channel.onStart();
        BleNotifyResultParser callback = new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleResult) {
                if (bleResult.isSuccess()) {
                    BleNotifyResult result = (BleNotifyResult) bleResult.getData();
                    // reply to the network switch query
                    if (20 == result.getCmd()) {
                        if (result.getCode() == 0) {
                            // Code 0 continues to the bind-status query on the same channel,
                            // keeping the spinner up until that reply arrives.
                            queryBindStatus(channel, mac);
                        } else if (result.getCode() == 1) {
                            hideCircleProgress();
                            Intent intent = createIntent(NetworkGuideActivity.class);
                            intent.putExtra("mac", mac);
                            intent.putExtra("net_status", 1);
                            startActivity(intent);
                            finish();
                        } else if (result.getCode() == 0x10) {// 未插入SIM卡
                            hideCircleProgress();
                            showSnack(getString(R.string.elst_net_active_fail_no_sim));
                        } else if (result.getCode() == 0x11) {// 未供电
                            hideCircleProgress();
                            showSnack(getString(R.string.elst_net_active_fail_no_power));
                        }
                    }
                } else {
                    hideCircleProgress();
                    showSnack(getString(R.string.elst_device_setting_ble_cmd_err));
                    // A failed request ends the flow: the error snack is shown and this screen
                    // finishes.
                    finish();
                }
            }
        };
        channel.sendRequest(0, CommandBuilder.commandQueryNetworkSwitch(), true, callback);
    }

    /**
     * Reached only from a code 0 network-switch reply. The spinner is hidden for every reply. Code
     * 0 opens BindActivity with the address, and code 1 opens the network guide with net_status 2;
     * both finish this screen. Other codes, other commands and failed results leave the user on
     * the list.
     */
    private void queryBindStatus(BleChannelDevice channel, String mac) {
        BleNotifyResultParser callback = new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult bleResult) {
                hideCircleProgress();
                if (bleResult.isSuccess()) {
                    BleNotifyResult result = (BleNotifyResult) bleResult.getData();
                    // reply to the network status query
                    if (22 == result.getCmd()) {
                        if (result.getCode() == 0) {
                            Intent intent = createIntent(BindActivity.class);
                            intent.putExtra("mac", mac);
                            startActivity(intent);
                            finish();
                        } else if (result.getCode() == 1) {
                            Intent intent = createIntent(NetworkGuideActivity.class);
                            intent.putExtra("mac", mac);
                            intent.putExtra("net_status", 2);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        };
        channel.sendRequest(0, CommandBuilder.commandQueryNetworkStatus(), true, callback);
    }

    /**
     * Static and holding the activity through a WeakReference, so a pending connection does not
     * keep a destroyed activity reachable; each callback does nothing once the activity is gone or
     * finishing.
     */
    private static class GattConnectCallback implements BleResponse<BluetoothGatt> {
        WeakReference<ScanResultActivity> activityRef;

        private GattConnectCallback(ScanResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(BluetoothGatt bluetoothGatt) {
            ScanResultActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The address comes from the connected GATT device, and checkNetworkStatus
                // upper-cases it to find the channel that connectDevice stored.
                activity.checkNetworkStatus(bluetoothGatt.getDevice().getAddress());
            }
        }

        @Override
        public void onFailed(int code) {
            ScanResultActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Any connection failure goes straight to the bind result screen.
                activity.openBindResultActivity();
            }
        }
    }

    /**
     * Passes result code 1 to BindResultActivity after a failed connection, then closes this
     * screen.
     */
    private void openBindResultActivity() {
        hideCircleProgress();

        Intent intent = createIntent(BindResultActivity.class);
        intent.putExtra("result_code", 1);
        startActivity(intent);
        finish();
    }

    /**
     * The patch flow does not connect here; it passes the upper-cased address on and closes the
     * list.
     */
    private void openPatchKeyActivity(BleDevice device) {
        Intent intent = createIntent(PatchKeyActivity.class);
        intent.putExtra("mac", device.getAddress().toUpperCase());
        startActivity(intent);
        finish();
    }

    /**
     * Drops every device whose name is exactly "NULL"; a null or empty argument returns at once.
     */
    private void removeInvalidDevices(ArrayList<BleDevice> devices) {
        if (devices == null || devices.size() == 0) return;

        Iterator<BleDevice> iterator = scanResults.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals("NULL")) {
                iterator.remove();
            }
        }
    }
}
