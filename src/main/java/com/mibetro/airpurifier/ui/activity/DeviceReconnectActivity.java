/*
 * Scans for the saved device over Bluetooth LE and reconnects to it when the user taps retry. The
 * tap first goes through AppHelper.checkBluetoothEnvironment, whose second action starts a scan.
 * The scan callback connects as soon as a device address matches, or when the scan stops without a
 * match. connectDevice stops the scan; on success it opens the device settings and closes this
 * screen.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.midrive.base.util.AppHelper;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import io.reactivex.functions.Action;

public class DeviceReconnectActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = DeviceReconnectActivity.class.getSimpleName();

    private TextView retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ap_device_tire_reconnect_title));
        setContentView(R.layout.ap_activity_reconnect);
        retryButton = (TextView) findViewById(R.id.tp_reconnect_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tp_reconnect_retry) {
            // The first action closes this screen and the second starts the scan. AppHelper
            // decides which one runs.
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

    private void connectDevice() {
        // Stops any running scan before connecting by the device id, the same value the scan
        // compares against device addresses.
        BluetoothClientHolder.getClient().stopSearch();
        BluetoothClientHolder.getClient().connect(getDeviceID(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // The reply can arrive after the screen is gone; in that case nothing is shown or
                // started.
                if (isDestroyed()) {
                    return;
                }
                hideCircleProgress();
                // Code 0 means success. Any other code keeps this screen open, so retry can be
                // tapped again.
                if (code == 0) {
                    showSnack(getString(R.string.ap_device_setting_reconnect_success));
                    startActivity(createIntent(DeviceSettingActivity.class));
                    finish();
                } else {
                    showSnack(getString(R.string.ap_device_setting_reconnect_fail));
                }
            }
        });
    }

    /**
     * Reset at the start of each scan, so that within one scan only the first matching device
     * leads to connectDevice.
     */
    public boolean deviceFound;
    private SearchResponse searchCallback = new SearchResponse() {
        @Override
        public void onSearchStarted() {
        }

        @Override
        public void onDeviceFounded(SearchResult device) {

            if (deviceFound) {
                return;
            }
            // Addresses are compared without regard to case. Null results and empty addresses are
            // skipped.
            if (device != null && !TextUtils.isEmpty(device.getAddress()) && device.getAddress().equalsIgnoreCase(getDeviceID())) {
                deviceFound = true;
                connectDevice();
            }
        }

        // When a match was found, connectDevice has already run and this callback does nothing.
        @Override
        public void onSearchStopped() {
            // Try to connect anyway if the device was not seen during the scan
            if (!deviceFound) {
                connectDevice();
            }
        }

        @Override
        public void onSearchCanceled() {
        }
    };

    private void startSearch() {
        deviceFound = false;
        showCircleProgress(getString(R.string.ap_device_setting_reconnectting));
        // Requests one Bluetooth LE scan lasting 3000 ms.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 1).build();
        BluetoothClientHolder.getClient().search(request, searchCallback);
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running, so its callbacks do not try to connect after this
        // screen closes.
        BluetoothClientHolder.getClient().stopSearch();
        super.onDestroy();
    }
}
