/*
 * Searches for nearby Bluetooth dash cams of one category and lists them in a result fragment.
 * onCreate collects the type and module pairs of every registrable BLE model in that category.
 * While the activity is resumed it runs 15-second scans filtered by those pairs and restarts 500
 * ms after each scan ends. onDeviceFound filters each found device and updates
 * BleScanResultFragment, creating it on the first hit. When a scan ends its results replace the
 * shown list, so devices that were not seen again drop off.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/dashcam/category/step/one")
public class CategoryGuideAcivity extends GuideBaseActivity {
    /**
     * Posted on the handler by onResume and onScanEnded. onPause and stopScan remove it so that no
     * new scan starts after them.
     */
    private Runnable scanRestartTask = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };
    /**
     * Type and module pairs that the scan filter accepts. The list stays empty when Bluetooth is
     * off at creation, which stops onResume from scanning.
     */
    private List<Pair<Integer, Integer>> supportedTypes = new ArrayList<>();
    /**
     * Devices seen during the current scan; they are copied into newDevices and cleared when the
     * scan ends.
     */
    private List<BleDevice> foundDevices = new ArrayList<>();
    /**
     * The list handed to the result fragment. It grows during a scan and is replaced when each
     * scan ends.
     */
    private ArrayList<BleDevice> newDevices = new ArrayList<>();
    private boolean scanning;

    private void startScan() {
        scanning = true;
        // Runs for 15 * 1000 = 15000 ms, and the callback holds this activity only weakly.
        BluetoothManager.get().searchBleByRecognizer(new BeaconListRecognizer(supportedTypes), new WeakSearchCallback(this), 15 * 1000);
    }

    private void onScanEnded() {
        scanning = true;
        // Once the activity is closing, the list is not updated and no scan restart is queued.
        if (!isDestroyed() && !isFinishing()) {
            newDevices.clear();
            newDevices.addAll(foundDevices);
            updateDeviceList();
            foundDevices.clear();

            handler.postDelayed(scanRestartTask, 500);
        }
    }

    private void updateDeviceList() {
        // The fragment is created only once at least one device exists; after that each call just
        // passes it the current list.
        BleScanResultFragment resultFragment = findFragment(BleScanResultFragment.class);
        if (resultFragment == null) {
            if (newDevices.size() == 0) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_param1", newDevices);
            resultFragment = new BleScanResultFragment();
            resultFragment.setArguments(bundle);
            start(resultFragment);
        } else {
            resultFragment.updateDevices(newDevices);
        }
    }

    public void stopScan() {
        // Clearing the types makes onResume skip the scan restart.
        if (supportedTypes != null) {
            supportedTypes.clear();
        }
        BluetoothManager.get().stopSearch();
        handler.removeCallbacks(scanRestartTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_two_title);

        // The list is filled only when Bluetooth is on; otherwise it stays empty and no scan
        // starts.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            List<DashCam> dashCams = DashCamManager.getInstance(this).getBleDashCams();
            for (DashCam dashCam : dashCams) {
                if (dashCam.getDashCamCategory() == getCategory()
                        && BaseApplication.from(this).canRegisterPlugin(dashCam)) {
                    for (DeviceType type : dashCam.supportList()) {
                        supportedTypes.add(new Pair<>(
                                type.getType(),
                                type.getModule()));
                    }
                }
            }
        }

        // Category 3 gets BleStepOneFragment, and every other category gets
        // CategoryStepOneFragment.
        if (getCategory() == 3) {
            addFragment(R.id.base_content, new BleStepOneFragment());
        } else {
            addFragment(R.id.base_content, new CategoryStepOneFragment());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the search and drops any queued restart; onResume queues one again after 200 ms.
        if (scanning) {
            BluetoothManager.get().stopSearch();
            handler.removeCallbacks(scanRestartTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (supportedTypes != null && supportedTypes.size() > 0) {
            handler.postDelayed(scanRestartTask, 200);
        }
    }

    private void onDeviceFound(@NonNull BleDevice device) {
        DashCam dashCam = DashCamManager.getInstance(this).findDashCamByType(device.deviceType, device.deviceModel);
        // Skips devices whose type and model map to no known dash cam, whose channel that model
        // doesn't support, or whose Bluetooth MAC is already stored.
        if (dashCam == null || !DashCamUtils.isDeviceSupported(device.deviceChannel, dashCam)
                || DeviceDbService.getInstance(this).findDeviceByBtMac(device.getAddress()) != null) {
            return;
        }

        // contains relies on BleDevice equality, so a device reported twice in one scan is kept
        // once.
        if (!foundDevices.contains(device)) {
            foundDevices.add(device);
        }
        // The fragment is updated only when the device is new to the shown list.
        if (!newDevices.contains(device)) {
            newDevices.add(device);
            updateDeviceList();
        }
    }

    public static void start(Context context, int category) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        NavigationUtils.navigateInContext("/dashcam/category/step/one", context, bundle);
    }

    private static class BeaconListRecognizer extends BeaconRecognizer {
        public BeaconListRecognizer(@Nullable List<Pair<Integer, Integer>> supportedTypes) {
            super(new WeakReference<>(supportedTypes).get());
        }
    }

    /**
     * Holds the activity weakly so a running scan does not keep it in memory. Failure and stop
     * both count as the end of a scan, so a failed scan is restarted the same way as a finished
     * one.
     */
    private static class WeakSearchCallback implements SearchCallback {
        private final WeakReference<CategoryGuideAcivity> activityRef;

        public WeakSearchCallback(CategoryGuideAcivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int errorCode) {
            CategoryGuideAcivity guideAcivity = activityRef.get();
            if (guideAcivity != null) {
                guideAcivity.onScanEnded();
            }
        }

        @Override
        public void onFound(BleDevice bleDevice) {
            CategoryGuideAcivity guideAcivity = activityRef.get();
            if (guideAcivity != null) {
                guideAcivity.onDeviceFound(bleDevice);
            }
        }

        @Override
        public void onStop() {
            CategoryGuideAcivity guideAcivity = activityRef.get();
            if (guideAcivity != null) {
                guideAcivity.onScanEnded();
            }
        }
    }
}
