/*
 * Searches for nearby BLE purifiers while the screen is visible, then routes to the result list or
 * the failure screen. Each onResume starts a 6-second search and the spread animation, and onPause
 * stops both. searchResponse collects devices whose names contain the plugin's advertising prefix.
 * When the search stops, it opens ScanResultActivity with them, or ScanFailActivity when none were
 * found.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.ble.BleConstants;
import com.mibetro.airpurifier.ui.view.SpreadView;
import com.mibetro.midrive.base.util.AppLog;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;

public class ScanActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    /**
     * True from onSearchStarted until a stop or cancel. A stop opens the result list only while
     * this is set.
     */
    private boolean searching;

    private SpreadView spreadView;

    private ArrayList<SearchResult> scanResults = new ArrayList<>();

    @TargetApi(21)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ap_activity_guide_scan);
        setStatusBarStyle(false, 0);
        initViews();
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

    private void startAnimation() {
        spreadView.startSpread();
    }

    private void stopAnimation() {
        spreadView.stopSpread();
    }

    private void startSearch() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 1).build();
        BluetoothClientHolder.getClient().search(request, searchResponse);
    }

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            AppLog.logDebug(TAG, "onSearchStarted:");
            searching = true;
            // Each new search starts from an empty list, so results never carry over from an
            // earlier resume.
            scanResults.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            AppLog.logDebug(TAG, "onDeviceFounded"+device.getName()+"  "+device.getAddress());
            // Keeps a device only if its name is non-empty, contains the plugin's advertising
            // prefix and is not already in the list by equals.
            if (device != null && !TextUtils.isEmpty(device.getName()) && device.getName().contains(BleConstants.getAdvertisingPrefix(getPlugin())) && !scanResults.contains(device)) {
                scanResults.add(device);
            }
        }

        @Override
        public void onSearchStopped() {
            AppLog.logDebug(TAG, "onSearchStopped");
            // Empty results open the failure screen whether or not searching is set. Results are
            // handed to ScanResultActivity under "scanResultList".
            if (scanResults.size() <= 0) {
                startActivity(newIntent(ScanFailActivity.class));
            } else {
                if (searching) {
                    Intent intent = newIntent(ScanResultActivity.class);
                    intent.putParcelableArrayListExtra("scanResultList", scanResults);
                    startActivity(intent);
                }
            }
            searching = false;
        }

        @Override
        public void onSearchCanceled() {
            AppLog.logDebug(TAG, "onSearchCanceled");
            searching = false;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the scan, so the next onResume starts a fresh one.
        BluetoothClientHolder.getClient().stopSearch();
        stopAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSearch();
        startAnimation();
    }
}
