/*
 * Lets the user pick a device plugin to add, and scans over BLE for devices that installed plugins
 * can recognize. onCreate builds two lists from the plugin list: allItems with a header per
 * category and every installed plugin, and visibleItems where plugins sharing a display category
 * collapse into one group entry, plus a scanner entry on top when any plugin has a recognizer.
 * With such plugins, onResume checks the Bluetooth environment once and then runs recognizer
 * scans. Each scan's devices are gathered in pendingDevices, and when a scan stops or fails they
 * replace displayedDevices and another scan starts 500 ms later. This repeats until onPause.
 * Choosing a device hands it to the matching plugin and finishes the activity.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.view.BleScanner;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppHelper;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

@Route(path = "/app_second/plugin/select", group = "app_second", extras = 1)
public class PluginSelecterActivity extends BaseActivity {

    /**
     * Item type codes returned by ListItem.getType: category header, single plugin,
     * display-category group, and BLE scanner entry.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_PLUGIN = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_SCANNER = 3;

    /**
     * Every installed plugin under its category header, with no grouping.
     */
    private List<ListItem> allItems;// ITEM 数据
    /**
     * What the list shows: headers, ungrouped plugins, one entry per display-category group, and
     * the scanner entry at index 0 when scanning is possible.
     */
    private List<ListItem> visibleItems;

    /**
     * Plugins with a non-null BLE recognizer; scanning, the scanner entry and the Bluetooth check
     * happen only when this is non-empty.
     */
    private List<IPlatformPlugin> recognizerPlugins = new ArrayList<>();

    private BleScanner scanner;

    /**
     * Null means the Bluetooth check has not run; false means it is running or did not succeed;
     * true means each resume starts a scan directly.
     */
    private Boolean permissionGranted;

    /**
     * Devices seen in the current scan round; cleared after each round is copied into
     * displayedDevices.
     */
    private List<BleDevice> pendingDevices = new ArrayList<BleDevice>();
    /**
     * Devices shown in the scanner row and result fragment: the last finished round plus anything
     * new in the current one.
     */
    private ArrayList<BleDevice> displayedDevices = new ArrayList<>();

    /**
     * The activity finishes even when no plugin supports the device's type and model.
     */
    private void connectDevice(BleDevice device) {
        IPlatformPlugin plugin = findPlugin(new DeviceType(device.deviceType, device.deviceModel));
        if(plugin != null) {
            plugin.bindBleDevice(this, device);
        }
        finish();
    }

    /**
     * Posted after a scan stops or fails, so scanning repeats while the activity is resumed.
     */
    private Runnable restartScanTask = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    private void showSelectDialog() {
        Bundle data = new Bundle();
        // The result fragment receives the current displayed devices under "key_param1" and
        // connects whichever one is clicked.
        data.putParcelableArrayList("key_param1", displayedDevices);
        BleScannerResultFragment dialog = new BleScannerResultFragment();
        dialog.setDeviceClickListener((device) -> {connectDevice(device);});
        dialog.setArguments(data);
        start(dialog);
    }

    private void startScan() {
        // Recognizer and callbacks hold the activity weakly; 15000 is passed as the search limit,
        // and the stop callback restarts the cycle.
        BluetoothManager.get().searchBleByRecognizer(new ScanResultRecognizer(this), new ScanCallbackAdapter(this), 15000);
    }

    /**
     * Returns the first plugin, in the map's iteration order, whose supportList contains an equal
     * DeviceType; null when the map is null or empty or nothing matches.
     */
    private IPlatformPlugin findPlugin(DeviceType deviceType) {
        Map<String, IPlatformPlugin> pluginMap = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        if(pluginMap != null && pluginMap.size() > 0) {
            Iterator<IPlatformPlugin> iterator = pluginMap.values().iterator();
            while (iterator.hasNext()) {
                IPlatformPlugin plugin = iterator.next();
                if(plugin.supportList().contains(deviceType)) {
                    return plugin;
                }
            }
        }

        return null;
    }

    /**
     * Holding the activity in a WeakReference keeps a running scan from keeping it reachable; once
     * it is collected, every scan result is rejected with null.
     */
    private static class ScanResultRecognizer implements Recognizer {

        WeakReference<PluginSelecterActivity> activityRef;

        public ScanResultRecognizer(PluginSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public BleDevice recognize(ScanResult scanResult) {
            if(activityRef.get() != null) {
                return activityRef.get().recognizeDevice(scanResult);
            }
            return null;
        }
    }

    /**
     * Pushes displayedDevices to both the scanner row and, if open, the result fragment so they
     * show the same devices.
     */
    private void refreshScannerList() {
        if(scanner != null) {
            scanner.setDevices(displayedDevices);
        }
        BleScannerResultFragment dialog = findFragment(BleScannerResultFragment.class);
        if(dialog != null) {
            dialog.setDevices(displayedDevices);
        }
    }

    /**
     * Tries each recognizer plugin in order and returns the first BleDevice produced; a plugin
     * that throws is logged and the next is tried.
     */
    public BleDevice recognizeDevice(ScanResult scanResult) {
        if(recognizerPlugins.size() > 0) {
            for (IPlatformPlugin plugin : recognizerPlugins) {
                try {
                    Object obj = plugin.bleScanResultRecognizer().apply(scanResult);
                    if(obj instanceof BleDevice) {
                        return (BleDevice)obj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void onDeviceFound(BleDevice device) {

        // Both checks use BleDevice equality, so repeated advertisements of one device add it once
        // per list.
        if(!pendingDevices.contains(device)) {
            pendingDevices.add(device);
        }
        // The UI refreshes only for devices not already displayed, so devices still shown from the
        // last round cause no redraw.
        if(!displayedDevices.contains(device)) {
            displayedDevices.add(device);

            refreshScannerList();
        }
    }

    public void onScanFailed() {
        // No restart is scheduled once the activity is finishing or destroyed.
        if(!(isDestroyed() || isFinishing())) {

            // Same handling as a stop: the finished round's devices become the displayed set,
            // dropping devices not seen again, and a new scan is scheduled.
            displayedDevices.clear();
            displayedDevices.addAll(pendingDevices);
            refreshScannerList();
            pendingDevices.clear();
            handler.postDelayed(restartScanTask, 500);
        }
    }

    public void onScanStopped() {
        if(!(isDestroyed() || isFinishing())) {

            displayedDevices.clear();
            displayedDevices.addAll(pendingDevices);
            refreshScannerList();
            pendingDevices.clear();
            handler.postDelayed(restartScanTask, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginList pluginList = AppUtils.loadPluginList(this);
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();

        ListItem headerItem;
        for (String category : pluginList.getCategoryList()) {
            // Known category keys get localized titles; any other category uses its raw name as
            // the header.
            if("smartmirror".equals(category)) {
                headerItem = new HeaderItem(getString(R.string.plugin_select_device_type_smartmirror));
                allItems.add(headerItem);
                visibleItems.add(headerItem);
            } else if("dashcam".equals(category)) {
                headerItem = new HeaderItem(getString(R.string.plugin_select_device_type_dashcam));
                allItems.add(headerItem);
                visibleItems.add(headerItem);
            } else if("electricscooter".equals(category)) {
                headerItem = new HeaderItem(getString(R.string.plugin_select_device_type_electricscooter));
                allItems.add(headerItem);
                visibleItems.add(headerItem);
            } else if("other".equals(category)) {
                headerItem = new HeaderItem(getString(R.string.plugin_select_device_type_other));
                allItems.add(headerItem);
                visibleItems.add(headerItem);
            } else {
                headerItem = new HeaderItem(category);
                allItems.add(headerItem);
                visibleItems.add(headerItem);
            }

            DeviceProfile pluginDisplayCategory;
            boolean contains;
            List<DeviceProfile> groups = new ArrayList<>();
            for (PluginList.Plugin plugin : pluginList.getPluginListByCategory(category)) {
                // Plugin-list entries with no installed plugin for their device type are skipped
                // entirely.
                IPlatformPlugin pluginInstance = findPlugin(plugin.getDeviceType());
                if(pluginInstance != null) {
                    if(pluginInstance.bleScanResultRecognizer() != null) {
                        recognizerPlugins.add(pluginInstance);
                    }

                    allItems.add(new PluginItem(findPlugin(plugin.getDeviceType())));
                    pluginDisplayCategory = pluginInstance.getPlatformPluginCategory();
                    // A plugin without a display category, or with an empty display name, gets its
                    // own visible entry.
                    if(pluginDisplayCategory == null || TextUtils.isEmpty(pluginDisplayCategory.getDisplayName())) {
                        visibleItems.add(new PluginItem(findPlugin(plugin.getDeviceType())));
                    } else {
                        // plugins sharing a display category are shown as one group entry
                        contains = false;
                        // Groups are matched by display name, so plugins sharing a name produce
                        // one group entry.
                        for (DeviceProfile group : groups) {
                            if(pluginDisplayCategory.getDisplayName().equals(group.getDisplayName())) {
                                contains = true;
                                break;
                            }
                        }
                        if(!contains) {
                            groups.add(pluginDisplayCategory);
                        }
                        // Every plugin's device type is passed to its display category, including
                        // when a group of that name already exists.
                        pluginDisplayCategory.configure(plugin.getDeviceType());
                    }
                }
            }

            // Groups of a category are added after its ungrouped plugins, in ascending getCategory
            // order, e.g. 1 before 3.
            if(groups.size() > 0) {
                Collections.sort(groups, new Comparator<DeviceProfile>() {
                    @Override
                    public int compare(DeviceProfile o1, DeviceProfile o2) {
                        return o1.getCategory() - o2.getCategory();
                    }
                });
                for (DeviceProfile group : groups) {
                    visibleItems.add(new CategoryGroupItem(group));
                }
            }
        }

        if(recognizerPlugins.size() > 0) {
            // The scanner entry is inserted ahead of the first category header.
            visibleItems.add(0, new ListItem(PluginSelecterActivity.TYPE_SCANNER));
            scanner = new BleScanner(this);
            scanner.setItemClick((v -> {
                showSelectDialog();
            }));
            scanner.setBleDeviceClick((device) -> {connectDevice(device);});
        }

        loadRootFragment(R.id.base_content, new AddDeviceFragment());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the search and removing any queued restart keeps scans from running while the
        // activity is paused.
        BluetoothManager.get().stopSearch();
        handler.removeCallbacks(restartScanTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(recognizerPlugins.size() > 0) {
            // The environment check runs only once; its first callback does nothing, so
            // permissionGranted stays false and later resumes do not scan.
            if(permissionGranted == null) {
                permissionGranted = false;
                AppHelper.checkBluetoothEnvironment(this, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        permissionGranted = true;
                        startScan();
                    }
                });
            } else if(permissionGranted) {
                startScan();
            }
        }
    }

    /**
     * Forwards scan events to the activity while it is still reachable; the retryPoint of a
     * failure is ignored.
     */
    private static class ScanCallbackAdapter implements SearchCallback {

        WeakReference<PluginSelecterActivity> activityRef;

        public ScanCallbackAdapter(PluginSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStop() {
            PluginSelecterActivity activity = activityRef.get();
            if(activity != null) {
                activity.onScanStopped();
            }
        }

        @Override
        public void onFailed(int retryPoint) {
            PluginSelecterActivity activity = activityRef.get();
            if(activity != null) {
                activity.onScanFailed();
            }
        }

        @Override
        public void onFound(BleDevice bleDevice) {
            PluginSelecterActivity activity = activityRef.get();
            if(activity != null) {
                activity.onDeviceFound(bleDevice);
            }
        }
    }

    public BleScanner getScanner() {
        return scanner;
    }

    public List<ListItem> getVisibleItems() {
        return visibleItems;
    }

    public List<ListItem> getAllItems() {
        return allItems;
    }

    /**
     * Base list entry carrying only its type code; subclasses add the header title, plugin or
     * display category.
     */
    public static class ListItem {
        private int type;

        ListItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class HeaderItem extends ListItem {
        private String title;

        HeaderItem(String title) {
            super(TYPE_CATEGORY);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class PluginItem extends ListItem {
        private IPlatformPlugin plugin;

        PluginItem(IPlatformPlugin plugin) {
            super(TYPE_PLUGIN);
            this.plugin = plugin;
        }

        public IPlatformPlugin getPlugin() {
            return plugin;
        }
    }

    public static class CategoryGroupItem extends ListItem {
        private DeviceProfile category;

        CategoryGroupItem(DeviceProfile category) {
            super(TYPE_GROUP);
            this.category = category;
        }

        public DeviceProfile getCategory() {
            return category;
        }
    }
}
