/*
 * Searches for Bluetooth LE devices whose names start with a prefix from the launching intent,
 * while three staggered pulse animations play. Devices reported through WeakSearchCallback are
 * filtered and collected in foundDevices. When the search stops or fails, the list is passed to
 * ScanResultActivity and this screen finishes. The prefix is kept in saved instance state so a
 * recreated activity searches for the same names.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.electricscooter.R;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class ScanActivity extends GuideBaseActivity{
    public static final String TAG = ScanActivity.class.getSimpleName();

    public static final String EXTRA_SSID_PREFIX = "extra_ssid_prefix";
     private ImageView scanAnimView1;
     private ImageView scanAnimView2;
     private ImageView scanAnimView3;
     private AnimationSet scanSet1;
     private AnimationSet scanSet2;
     private AnimationSet scanSet3;
     private String namePrefix;
     /**
      * Cleared at the start of each search and sent whole to the result screen when the search
      * ends.
      */
     private ArrayList<BleDevice> foundDevices = new ArrayList<BleDevice>();
     private WeakSearchCallback searchCallback;

    /**
     * Clears the animations from the views and resets the sets so a later start begins from the
     * first frame.
     */
    private void resetScanAnimations() {
        scanAnimView1.clearAnimation();
        scanSet1.reset();
        scanAnimView2.clearAnimation();
        scanSet2.reset();
        scanAnimView3.clearAnimation();
        scanSet3.reset();
    }
    private void initViews() {
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titleV = (TextView) findViewById(R.id.title_bar_title);
        TextView textTv = (TextView) findViewById(R.id.scanning_text);
        // Titles change only for type 0 and type 2; any other type keeps the layout's default
        // texts.
        if(getType() == 0){
            titleV.setText(getString(R.string.elst_add_device));//hiển thị tiêu đề
            textTv.setText(getString(R.string.elst_guide_scaning));//thiết bị scan
        }else if(2 == getType()){
            titleV.setText(getString(R.string.elst_key_to_patch_scan_title));
            textTv.setText(getString(R.string.elst_key_to_patch_scaning));
        }
        scanAnimView1 = (ImageView) findViewById(R.id.scan_anim_1);
        scanAnimView2 = (ImageView) findViewById(R.id.scan_anim_2);
        scanAnimView3 = (ImageView) findViewById(R.id.scan_anim_3);
        // Three separate sets are loaded from the same resource so each view can have its own
        // start time.
        scanSet1 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.elst_scan);
        scanSet2 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.elst_scan);
        scanSet3 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.elst_scan);
    }
    private void startScanAnimations() {
        // Start times are offset by 0, 1000 and 2000 ms, so the three rings pulse one after
        // another instead of together.
        scanSet1.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        scanAnimView1.setAnimation(scanSet1);
        scanSet2.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 1000L);
        scanAnimView2.setAnimation(scanSet2);
        scanSet3.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 2000L);
        scanAnimView3.setAnimation(scanSet3);
    }
    /**
     * Called from the callback when the search ends; finishing here means Back from the result
     * screen does not return to a dead scan.
     */
    private void openScanResult() {
        resetScanAnimations();
        Intent intent = createIntent(ScanResultActivity.class);
        intent.putParcelableArrayListExtra("scanResultList", foundDevices);
        startActivity(intent);
        finish();
    }
    private void startSearch() {
        foundDevices.clear();
        startScanAnimations();
        // The search matches names by prefix only, with 6000 as the third argument; results arrive
        // through searchCallback.
        BluetoothManager.get().searchBleByNamePrefix(Collections.singletonList(namePrefix),
                searchCallback, 6000);
    }
    private void stopSearch() {
        resetScanAnimations();
        BluetoothManager.get().stopSearch();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            namePrefix = savedInstanceState.getString(EXTRA_SSID_PREFIX);
        } else {
            namePrefix = getIntent().getStringExtra(EXTRA_SSID_PREFIX);
        }
        setContentLayout(R.layout.elst_activity_guide_scan);
        setStatusBarStyle(false, 0);
        initViews();
        // The callback is created before startSearch, which passes it to the Bluetooth manager.
        searchCallback = new WeakSearchCallback(ScanActivity.this);
        startScanAnimations();
        startSearch();//bắt đầu tìm kiếm
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
            // Stops the Bluetooth search so it does not outlive the screen.
            stopSearch();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SSID_PREFIX, namePrefix);
    }

    private void addFoundDevice(BleDevice device) {
        // A device is dropped only when its address is empty and its name is not the literal
        // "NULL"; any device with an address passes this check.
        if (TextUtils.isEmpty(device.getAddress()) && !device.getName().equals("NULL")) {
            return;
        }
        // Duplicates are judged by BleDevice.equals, so a device reported twice is kept once.
        if (foundDevices.contains(device)) {
            return;
        }
        foundDevices.add(device);
    }
    /**
     * Holds the activity through a WeakReference, so the Bluetooth manager keeping this callback
     * does not keep a destroyed activity alive. Every callback does nothing once the activity is
     * gone or finishing.
     */
    public static class WeakSearchCallback implements SearchCallback {//Tìm kiếm
        WeakReference<ScanActivity> activityRef;
        private WeakSearchCallback(ScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onFound(BleDevice device) {
            ScanActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.addFoundDevice(device);
        }

        @Override
        public void onStop() {
            ScanActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.openScanResult();
        }

        @Override
        public void onFailed(int errCode) {
            ScanActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.openScanResult();
        }
    }
}
