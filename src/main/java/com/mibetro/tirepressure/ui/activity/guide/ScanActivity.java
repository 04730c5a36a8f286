/*
 * Runs the Bluetooth LE scan step of the add-device guide and picks the next screen from what the
 * scan finds. Each onResume starts the spreading animation and a fresh scan, and onPause stops
 * both, so scanning runs only while this screen is visible. The shared searchResponse collects
 * matching devices into scanResults. When the scan stops, it opens ScanFailActivity for an empty
 * list or ScanResultActivity with the list. The isSearching flag is set when a scan starts and
 * cleared when it stops or is cancelled, and it links those callbacks.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BluetoothClientProvider;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.ui.view.SpreadView;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;

public class ScanActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    private SpreadView spreadView;

    /**
     * Filled only by the search callbacks, cleared at each scan start, and passed to the result
     * screen as a parcelable list extra.
     */
    private ArrayList<SearchResult> scanResults = new ArrayList<>();

    private boolean isSearching;

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            AppLog.logDebug(TAG, "onSearchStarted:");
            isSearching = true;
            scanResults.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            // Devices without a name are skipped because isTargetDevice matches on the name.
            if (device == null || TextUtils.isEmpty(device.getName())) {
                return;
            }
            // The contains check keeps a device that is reported more than once during one scan
            // from being listed twice.
            if (isTargetDevice(device.getName()) && !scanResults.contains(device)) {
                scanResults.add(device);
            }
        }

        @Override
        public void onSearchStopped() {
            AppLog.logDebug(TAG, "onSearchStopped");

            // An empty list opens the failure screen even when isSearching is already false, as
            // after a cancel; a non-empty list opens the result screen only while the flag is
            // still set.
            if (scanResults.size() <= 0) {
                startActivity(createIntent(ScanFailActivity.class));
            } else if (isSearching) {
                Intent intent = createIntent(ScanResultActivity.class);
                intent.putParcelableArrayListExtra(ScanResultActivity.EXTRA_SCAN_RESULT_LIST, scanResults);
                startActivity(intent);
            }
            isSearching = false;
        }

        @Override
        public void onSearchCanceled() {
            AppLog.logDebug(TAG, "onSearchCanceled");
            isSearching = false;
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.tp_activity_guide_scan);
        setStatusBarStyle(false, 0);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothClientProvider.getClient().stopSearch();
        stopSpreadAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSpreadAnimation();
        startSearch();
    }

    private void stopSpreadAnimation() {
        spreadView.stopSpread();
    }

    private void initViews() {
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        spreadView = (SpreadView) findViewById(R.id.spreadView);
    }

    private void startSpreadAnimation() {
        spreadView.startSpread();
    }

    private void startSearch() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 1).build();

        BluetoothClientProvider.getClient().search(request, searchResponse);
    }

    private boolean isTargetDevice(String name) {
        // A non-negative category accepts either of two fixed name fragments; otherwise the
        // fragment is the device-name prefix of the current plugin.
        if (getCategory() >= 0) {
            return name.contains("70mai_t01_") || name.contains("70mai_t02_");
        } else {
            return name.contains(TirePressureUtils.getDeviceNamePrefix(getPlugin()));
        }
    }
}
