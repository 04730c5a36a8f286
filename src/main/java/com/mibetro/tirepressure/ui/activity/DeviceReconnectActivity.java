/*
 * Reconnects to the saved tire-pressure device. A tap on the retry button checks the Bluetooth
 * environment, runs a short BLE scan, and connects by the device ID from the base class. It
 * connects as soon as the scan reports a matching address or, if none matched, once the scan
 * stops. A successful connection opens DeviceSettingActivity and closes this screen; a failure
 * shows a message and leaves the retry button in place. The deviceFound flag is shared by the scan
 * callbacks and cleared at the start of each scan, so one scan does not start a connect from both
 * callbacks.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BluetoothClientProvider;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import io.reactivex.functions.Action;

public class DeviceReconnectActivity extends BaseDeviceActivity implements View.OnClickListener {
    private static final String TAG = DeviceReconnectActivity.class.getSimpleName();

    private TextView retryButton;
    /**
     * True once the current scan has matched the device; cleared by startSearch and read by both
     * scan callbacks.
     */
    private boolean deviceFound;

    private SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {

        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            // After the first match, later reports in the same scan are ignored so connectDevice
            // is not called a second time.
            if (deviceFound) {
                return;
            }
            // The match compares each result's address with getDeviceID() ignoring case; results
            // with a null or empty address are skipped.
            if (device != null && !TextUtils.isEmpty(device.getAddress()) && device.getAddress().equalsIgnoreCase(getDeviceID())) {
                deviceFound = true;
                connectDevice();
            }
        }

        @Override
        public void onSearchStopped() {
            // Try to connect even if the device was not seen during the scan
            if (!deviceFound) {
                connectDevice();
            }
        }

        @Override
        public void onSearchCanceled() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tp_device_tire_reconnect_title));
        setContentView(R.layout.tp_activity_reconnect);

        retryButton = (TextView) findViewById(R.id.tp_reconnect_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops any scan still running when the screen goes away.
        BluetoothClientProvider.getClient().stopSearch();
        super.onDestroy();
    }

    private void connectDevice() {
        // The scan is stopped before connecting, because connectDevice can be reached from
        // onDeviceFounded while the scan is still running.
        BluetoothClientProvider.getClient().stopSearch();
        BluetoothClientProvider.getClient().connect(getDeviceID(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // The connect result can arrive after the activity is destroyed; in that case it
                // is dropped and no view is touched.
                if (isDestroyed()) {
                    return;
                }
                hideCircleProgress();
                // Only code 0 is treated as success; any other code shows the failure message and
                // the user can tap retry again.
                if (code == 0) {
                    showSnack(getString(R.string.tp_device_setting_reconnect_success));
                    startActivity(createIntent(DeviceSettingActivity.class));
                    finish();
                } else {
                    showSnack(getString(R.string.tp_device_setting_reconnect_fail));
                }
            }
        });
    }

    private void startSearch() {
        deviceFound = false;
        showCircleProgress(getString(R.string.tp_device_setting_reconnectting));

        // One BLE scan pass lasting 3000 ms.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 1).build();

        BluetoothClientProvider.getClient().search(request, searchResponse);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tp_reconnect_retry) {
            // Of the two actions, the first closes this screen and the second starts the scan;
            // AppHelper decides which one runs.
            AppHelper.checkBluetoothEnvironment(this, new Action() {
                @Override
                public void run() throws Exception {
                    finish();
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    startSearch();
                }
            });
        }
    }

}
