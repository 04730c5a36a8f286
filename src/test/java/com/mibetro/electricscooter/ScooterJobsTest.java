package com.mibetro.electricscooter;

import static com.mibetro.electricscooter.ScooterHost.follow;
import static com.mibetro.electricscooter.ScooterHost.runFor;
import static com.mibetro.electricscooter.ScooterHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.electricscooter.common.SocketTaskFactory;
import com.mibetro.electricscooter.socket.model.SocketTaskBindResult;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmDetailActivity;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmListActivity;
import com.mibetro.electricscooter.ui.activity.DeviceBatteryHealthActivity;
import com.mibetro.electricscooter.ui.activity.DeviceKeyActivity;
import com.mibetro.electricscooter.ui.activity.DeviceUpgradeActivity;
import com.mibetro.electricscooter.ui.activity.TripListActivity;
import com.mibetro.electricscooter.ui.activity.VehicleSecuritySettingActivity;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.electricscooter.ui.activity.bind.ScanActivity;
import com.mibetro.electricscooter.ui.activity.bind.ScanResultActivity;
import com.mibetro.electricscooter.ui.activity.bind.StepOneActivity;
import com.mibetro.electricscooter.ui.activity.bind.StepTwoActivity;
import com.mibetro.electricscooter.ui.activity.gallery.GalleryActivity;
import com.mibetro.electricscooter.ui.activity.map.SetNavigationActivity;
import com.mibetro.electricscooter.ui.activity.map.TrackDetailsActivity;
import com.mibetro.electricscooter.websocket.WebSocketManager;
import com.mibetro.electricscooter.websocket.task.ApiTaskQueue;

import com.mibetro.electricscooter.ui.view.ELSTDeviceSnapshotView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stub.cloud.CloudServer;
import stub.cloud.ElectricScooterApi;
import stub.cloud.VersionApi;
import stub.device.HotspotServer;
import stub.device.ScooterSocketServer;
import stub.device.ble.ScooterBlePeer;

/** The scooter's jobs through the plugin's own screens and services, the cloud stand-in and the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScooterHost.class)
public class ScooterJobsTest {

    static final String DEVICE_ID = "ES0000000000A1B2";
    static final String MAC = "D0:5F:64:00:A1:B2";

    private Application app;
    private CloudServer cloud;
    private ElectricScooterApi api;
    private ElectricScooterApi.Scooter scooter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ClickThrottle.reset();
        cloud = CloudServer.start();
        ScooterHost.signIn(cloud);
        api = cloud.api(ElectricScooterApi.class);
        scooter = api.addScooter(DEVICE_ID, MAC);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private IPlatformPlugin plugin(String name) {
        return BaseApplication.from(app).getPlatformPlugins().get(name);
    }

    /** The scooter as the host hands it to the plugin after the cloud's device list. */
    private PlatformDevice bound(String pluginName, int module) {
        scooter.userId = ScooterHost.USER_ID;
        return plugin(pluginName).updateDevice("{\"deviceID\":\"" + DEVICE_ID + "\",\"macAddress\":\"" + MAC
                + "\",\"type\":25,\"module\":" + module + ",\"channel\":25001001,\"bindTime\":1700000000000,\"softwareVersionNumber\":\"1.4.20\"}");
    }

    @Test
    public void bothPluginsAreRegisteredAndTheHomeCardShowsTheCloudBattery() {
        assertTrue(plugin("MaiElectriScooter") instanceof ElectricScooterPlugin);
        assertTrue(plugin("MaiHighElectriScooter") instanceof ElectricScooterHighPlugin);
        PlatformDevice device = bound("MaiHighElectriScooter", 25001);
        assertEquals(DEVICE_ID, plugin("MaiHighElectriScooter").getDevices().get(0).getDeviceId());
        assertNotNull(plugin("MaiHighElectriScooter").getDeviceDetailFragment(device));

        ELSTDeviceSnapshotView card = (ELSTDeviceSnapshotView) plugin("MaiHighElectriScooter").getDeviceSnapshotView(app, LayoutInflater.from(app));
        scooter.soc = 64;
        ManagedObservable poller = plugin("MaiHighElectriScooter").getDeviceSnapshotObservable(app, new TaskScheduler(), device);
        poller.addObserver(card);
        TextView battery = card.findViewById(R.id.electricity_left);
        assertTrue(battery.getText().toString(), battery.getText().toString().contains("--"));
        runUntil("the cloud's battery on the card", () -> battery.getText().toString().contains("64%"));
    }

    /** A screen of the scooter's dashboard, opened for the bound scooter as the dashboard opens it. */
    private <T extends Activity> T open(Class<T> type, String pluginName) {
        Intent intent = new Intent(app, type);
        intent.putExtra("deviceId", DEVICE_ID);
        intent.putExtra("plugin", pluginName);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
    }

    @Test
    public void addDeviceGuidesToTheScanAndListsTheScootersFound() {
        ScooterBlePeer peer = new ScooterBlePeer(MAC, "MAIOSA1-A1B2", DEVICE_ID);
        peer.start();
        plugin("MaiElectriScooter").addDevice(app);
        StepOneActivity stepOne = follow(StepOneActivity.class);
        assertFalse(stepOne.findViewById(R.id.next).isEnabled());
        stepOne.findViewById(R.id.checkbox_container).performClick();
        stepOne.findViewById(R.id.next).performClick();
        runFor(100);
        StepTwoActivity stepTwo = follow(StepTwoActivity.class);
        stepTwo.findViewById(R.id.checkbox_container).performClick();
        stepTwo.findViewById(R.id.next).performClick();
        follow(ScanActivity.class);
        runFor(6500);
        ScanResultActivity results = follow(ScanResultActivity.class);
        RecyclerView list = results.findViewById(R.id.list);
        runFor(100);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = row(list, 0).itemView.findViewById(R.id.title);
        assertTrue(title.getText().toString(), title.getText().toString().contains("A1B2"));
    }

    @Test
    public void theCloudBindOverTheWebsocketBindsTheScooterAndHandsOutItsKey() throws Exception {
        ScooterSocketServer socket = ScooterSocketServer.start(cloud);
        try {
            WebSocketManager manager = WebSocketManager.getInstance(app);
            ApiTaskQueue queue = new ApiTaskQueue(manager);
            AtomicReference<Integer> code = new AtomicReference<>();
            AtomicReference<Object> result = new AtomicReference<>();
            LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    queue.enqueue(SocketTaskFactory.createTaskContent(DEVICE_ID, 100001), (c, r) -> {
                        code.set(c);
                        result.set(r);
                    });
                }
            }, new android.content.IntentFilter("com.mibetro.electricsooter.websocket.open"));
            manager.requestAccessInfo(DEVICE_ID, 0);
            runUntil("the bind task's answer", () -> code.get() != null);
            assertEquals(200, (int) code.get());
            assertEquals(scooter.appKey, ((SocketTaskBindResult) result.get()).getEscooterAppKey());
            assertEquals(Long.valueOf(ScooterHost.USER_ID), scooter.userId);
            manager.close();
        } finally {
            socket.stop();
        }
    }

    @Test
    public void batteryHealthShowsTheCloudsBatteryReport() {
        bound("MaiElectriScooter", 25002);
        DeviceBatteryHealthActivity screen = open(DeviceBatteryHealthActivity.class, "MaiElectriScooter");
        TextView number = screen.findViewById(R.id.number);
        runUntil("the battery report", () -> number.getText().toString().contains("BAT-00A1B2"));
    }

    @Test
    public void tripsAreListedOpenTheirTrackAndAreDeletedOnTheCloud() {
        bound("MaiElectriScooter", 25002);
        long t = 1_700_000_000_000L;
        api.addTrip(scooter, new double[][]{{116.30, 39.90, t, 10}, {116.31, 39.91, t + 600_000, 20}});
        TripListActivity screen = open(TripListActivity.class, "MaiElectriScooter");
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        runUntil("the trip list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ClickThrottle.reset();
        row(list, 1).itemView.findViewById(R.id.track_content).performClick();
        // the router's interceptors run on their own thread before the screen is started
        Intent[] track = new Intent[1];
        runUntil("the track screen", () -> (track[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(TrackDetailsActivity.class.getName(), track[0].getComponent().getClassName());
        ClickThrottle.reset();
        row(list, 1).itemView.findViewById(R.id.action).performClick();
        confirmDialog();
        runUntil("the trip deleted on the cloud", () -> scooter.trips.isEmpty());
    }

    @Test
    public void alarmsAreListedAndOpenTheirDetail() {
        bound("MaiElectriScooter", 25002);
        api.addAlarm(scooter, 1);
        DeviceAlarmListActivity screen = open(DeviceAlarmListActivity.class, "MaiElectriScooter");
        runFor(100);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        runUntil("the alarm list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).itemView.findViewById(R.id.content).performClick();
        Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceAlarmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(DEVICE_ID, detail.getStringExtra("device_id"));
    }

    @Test
    public void anAlertSwitchIsTurnedOnOnTheCloud() {
        bound("MaiElectriScooter", 25002);
        VehicleSecuritySettingActivity screen = open(VehicleSecuritySettingActivity.class, "MaiElectriScooter");
        RecyclerView list = screen.findViewById(R.id.list);
        runUntil("the alert switches", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 0).itemView.findViewById(R.id.switch_btn).performClick();
        runUntil("the switch on the cloud", () -> scooter.notifySwitch.getBooleanValue("deviceEventNotify"));
        assertFalse(scooter.notifySwitch.getBooleanValue("cloudGpsNotify"));
    }

    @Test
    public void theHomeAddressIsSentToTheScooter() {
        bound("MaiElectriScooter", 25002);
        JSONObject home = new JSONObject();
        home.put("id", 1L);
        home.put("userID", ScooterHost.USER_ID);
        home.put("positionType", (short) 1);
        home.put("coordinatesLat", "39.9");
        home.put("coordinatesLng", "116.3");
        home.put("coordinatesPoi", "Home Street 1");
        home.put("address", "Home Street 1, Haidian");
        api.generalPositions.computeIfAbsent(ScooterHost.USER_ID, u -> new java.util.LinkedHashMap<>()).put((short) 1, home);
        SetNavigationActivity screen = open(SetNavigationActivity.class, "MaiElectriScooter");
        RecyclerView list = screen.findViewById(R.id.history_and_collection_list);
        runUntil("the home address", () -> {
            RecyclerView.ViewHolder header = row(list, 0);
            return header != null && ((TextView) header.itemView.findViewById(R.id.home_address_street)).getText().toString().equals("Home Street 1");
        });
        row(list, 0).itemView.findViewById(R.id.home_address).performClick();
        runUntil("the destination on the scooter", () -> scooter.destinations.size() == 1);
        assertEquals("Home Street 1", scooter.destinations.get(0).getString("destCoordinatesPoi"));
    }

    @Test
    public void aSharedKeyIsListedAndRevoked() {
        bound("MaiHighElectriScooter", 25001);
        JSONObject key = new JSONObject();
        key.put("id", 7);
        key.put("deviceId", DEVICE_ID);
        key.put("status", 0);
        key.put("createTimestamp", System.currentTimeMillis());
        key.put("endTs", System.currentTimeMillis() + 3 * 24 * 3600_000L);
        scooter.sharedKeys.add(key);
        DeviceKeyActivity screen = open(DeviceKeyActivity.class, "MaiHighElectriScooter");
        RecyclerView list = screen.findViewById(R.id.list);
        runUntil("the shared key", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).itemView.findViewById(R.id.remove_share).performClick();
        runUntil("the key revoked on the cloud", () -> scooter.sharedKeys.isEmpty());
        runUntil("the empty view", () -> screen.findViewById(R.id.share_err_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theGalleryCountsTheMediaOnTheScootersHotspot() throws Exception {
        bound("MaiHighElectriScooter", 25001);
        joinTheScootersHotspot();
        HotspotServer hotspot = HotspotServer.start();
        try {
            GalleryActivity screen = open(GalleryActivity.class, "MaiHighElectriScooter");
            RecyclerView list = screen.findViewById(R.id.media_list);
            runUntil("the media counts", () -> list.getAdapter().getItemCount() == 6);
            TextView normal = row(list, 0).itemView.findViewById(R.id.tv_media_type_count);
            assertTrue(normal.getText().toString(), normal.getText().toString().contains("2"));
        } finally {
            hotspot.stop();
        }
    }

    /** The phone on the scooter's Wi-Fi hotspot, as WifiConnectActivity leaves it. */
    private void joinTheScootersHotspot() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifiOnly = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifiOnly).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifiOnly);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi.getConnectionInfo()).setSSID("\"MAIOS-A1B2\"");
    }

    @Test
    public void theHostsFirmwareCheckFindsTheNewRelease() throws Exception {
        PlatformDevice device = bound("MaiElectriScooter", 25002);
        cloud.api(VersionApi.class).publish(25, 25002, "1.4.23", new byte[64], "Smoother start");
        AtomicReference<Boolean> checked = new AtomicReference<>();
        plugin("MaiElectriScooter").checkDeviceOta(checked::set);
        runUntil("the firmware check", () -> checked.get() != null);
        assertTrue(checked.get());
        assertTrue(plugin("MaiElectriScooter").hasDeviceOta(device));
    }

    @Test
    public void theHighModelsFirmwareIsDownloadedAndPushedOverItsHotspot() throws Exception {
        scooter.userId = ScooterHost.USER_ID;
        plugin("MaiHighElectriScooter").updateDevice("{\"deviceID\":\"" + DEVICE_ID + "\",\"macAddress\":\"" + MAC
                + "\",\"type\":25,\"module\":25001,\"channel\":25001001,\"bindTime\":1,\"softwareVersionNumber\":\"2.1.0\"}");
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        cloud.api(VersionApi.class).publish(25, 25001, "2.1.5", firmware, "Brighter lights\nLonger range");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        joinTheScootersHotspot();
        HotspotServer hotspot = HotspotServer.start();
        try {
            DeviceUpgradeActivity screen = open(DeviceUpgradeActivity.class, "MaiHighElectriScooter");
            TextView button = screen.findViewById(R.id.btn);
            runUntil("the new firmware offered", () -> button.getVisibility() == View.VISIBLE
                    && button.getText().toString().equals(screen.getString(R.string.downloada_now)));
            button.performClick();
            runUntil("the firmware downloaded", () -> button.getText().toString().equals(screen.getString(R.string.push_now)));
            ClickThrottle.reset();
            button.performClick();
            runUntil("the firmware on the scooter", () -> hotspot.uploads.size() == 1);
            assertTrue(Arrays.equals(firmware, hotspot.uploads.values().iterator().next()));
        } finally {
            hotspot.stop();
        }
    }

    @Test
    public void theNicknameIsRenamedOnTheCloudFromTheDevicePage() {
        PlatformDevice device = bound("MaiHighElectriScooter", 25001);
        BaseProjectActivity page = Robolectric.buildActivity(BaseProjectActivity.class).setup().get();
        page.addFragment(com.mibetro.midrive.base.R.id.base_content, (BaseFragment) plugin("MaiHighElectriScooter").getDeviceDetailFragment(device));
        runFor(100);
        RecyclerView list = page.findViewById(R.id.list);
        row(list, 1).itemView.performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.mibetro.midrive.base.R.id.edit)).setText("Blue scooter");
        edit.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        runUntil("the nickname on the cloud", () -> "Blue scooter".equals(scooter.nickName));
        runUntil("the nickname on the page", () -> ((TextView) row(list, 1).itemView.findViewById(R.id.value)).getText().toString().equals("Blue scooter"));
    }

    @Test
    public void aDataPlanPaymentOrdersOnTheCloudAndStaysUnpaid() throws Exception {
        bound("MaiHighElectriScooter", 25001);
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("deviceId", DEVICE_ID);
        intent.putExtra("url", cloud.url("/h5/electric-scooter/h5MobileData"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = page.findViewById(com.mibetro.midrive.base.R.id.web_view);
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("MiDriveAppJs");
        bridge.getClass().getMethod("paymentToMidrive", String.class).invoke(bridge, "{\"orderId\":\"sim-42\",\"paymentType\":1}");
        runUntil("the Alipay order's answer", () -> cloud.calls.contains("/aplipayApi/v2/orderAlipay") && !page.isLoading());
        runFor(1500);
        assertFalse(String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("paySuccess"));
    }
}
