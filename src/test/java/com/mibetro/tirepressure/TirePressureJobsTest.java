package com.mibetro.tirepressure;

import static com.mibetro.tirepressure.BlePluginHost.follow;
import static com.mibetro.tirepressure.BlePluginHost.runFor;
import static com.mibetro.tirepressure.BlePluginHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.ui.activity.guide.BindActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanFailActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanResultActivity;
import com.mibetro.tirepressure.ui.activity.guide.StepOneActivity;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.ui.activity.DevicePressureSettingActivity;
import com.mibetro.tirepressure.ui.activity.DeviceTireTemperatureSettingActivity;
import com.mibetro.tirepressure.ui.activity.MainActivity;
import com.mibetro.tirepressure.ui.activity.DeviceUpgradeActivity;
import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;
import com.mibetro.tirepressure.manager.DfuService;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.tirepressure.ui.activity.DeviceReconnectActivity;
import com.mibetro.tirepressure.ui.activity.DeviceSettingActivity;
import com.mibetro.tirepressure.ui.view.TriePressureSnapshotView;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;
import stub.cloud.OfflineDeviceApi;
import stub.device.ble.TirePressurePeer;

/** The tire monitor's jobs through the plugin's screens, the cloud stand-in and the BLE stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlePluginHost.class, shadows = ShadowDfuArchive.class,
        instrumentedPackages = "no.nordicsemi.android.dfu.internal")
public class TirePressureJobsTest {

    static final String MAC = "C4:7F:51:00:12:AB";

    private Application app;
    private CloudServer cloud;
    private TirePressurePeer peer;

    @Before
    public void setUp() {
        BlePluginHost.resetSingletons(
                "com.mibetro.tirepressure.MaiTirePressure#sInstance",
                "com.mibetro.tirepressure.MaiTirePressureExternal#sInstance",
                "com.mibetro.tirepressure.manager.DatabaseService#instance",
                "com.mibetro.tirepressure.manager.BluetoothClientProvider#client",
                "com.mibetro.tirepressure.manager.BleDeviceConnection#instance",
                "com.mibetro.tirepressure.manager.ActivityBackgroundMonitor#instance");
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        cloud = CloudServer.start();
        BlePluginHost.signIn(cloud);
        peer = new TirePressurePeer(MAC, "12AB");
    }

    @After
    public void tearDown() {
        BlePluginHost.reset();
        cloud.stop();
    }

    /** The monitor as a bind left it: on this account, in the phone's database and on the cloud. */
    private DBDevice boundDevice() {
        peer.bindTo(String.valueOf(BlePluginHost.USER_ID));
        DBDevice device = new DBDevice(MAC);
        device.setUserId(BlePluginHost.USER_ID);
        device.setType(12);
        device.setModule(12001);
        device.setChannel(12001001L);
        device.setConnectKey(peer.getConnectKey());
        device.setBindTime(1_700_000_000_000L);
        DatabaseService.getInstance(app).insertOrReplaceDevice(device);
        JSONObject record = new JSONObject();
        record.put("deviceId", MAC);
        record.put("userId", BlePluginHost.USER_ID);
        cloud.api(OfflineDeviceApi.class).devices.put(MAC, record);
        return device;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return BlePluginHost.show(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceId", MAC));
    }

    private IPlatformPlugin plugin() {
        return BaseApplication.from(app).getPlatformPlugins().get("MaiTirePressure");
    }

    @Test
    public void pluginIsRegisteredWithItsHomeCard() {
        IPlatformPlugin plugin = plugin();
        assertTrue(plugin instanceof MaiTirePressure);
        assertTrue(BaseApplication.from(app).getPlatformPlugins().get("MaiTirePressureExternal") instanceof MaiTirePressureExternal);
        View card = plugin.getDeviceSnapshotView(app, LayoutInflater.from(app));
        assertTrue(card instanceof TriePressureSnapshotView);
        assertNotNull(card.findViewById(R.id.device_connect));
    }

    @Test
    public void addDeviceBindsOverBleAndSavesItLocallyAndOnTheCloud() {
        peer.start();
        plugin().addDevice(app);
        StepOneActivity stepOne = follow(StepOneActivity.class);
        assertTrue(!stepOne.findViewById(R.id.next).isEnabled());
        stepOne.findViewById(R.id.checkbox_container).performClick();
        stepOne.findViewById(R.id.next).performClick();
        runFor(100);
        follow(ScanActivity.class);
        runFor(6500);
        ScanResultActivity results = follow(ScanResultActivity.class);
        RecyclerView list = results.findViewById(R.id.list);
        runFor(100);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        runFor(1000);
        follow(BindActivity.class);
        OfflineDeviceApi devices = cloud.api(OfflineDeviceApi.class);
        runUntil("the cloud record", () -> devices.devices.containsKey(MAC));
        // the cloud's answer hands the new device to the app, which offers to put it on a car
        runUntil("the device handed to the app", () -> BlePluginHost.toggled != null);
        assertEquals(MAC, BlePluginHost.toggled.getDeviceId());

        assertEquals(String.valueOf(BlePluginHost.USER_ID), peer.boundUser);
        DBDevice stored = DatabaseService.getInstance(app).loadDevice(MAC);
        assertEquals(peer.getConnectKey(), stored.getConnectKey());
        assertEquals(Long.valueOf(12001001L), stored.getChannel());
        JSONObject record = devices.devices.get(MAC);
        assertEquals(BlePluginHost.USER_ID, (long) record.getLong("userId"));
        assertEquals(peer.getConnectKey(), record.getString("connectKey"));
        assertEquals("0.3.20B", DatabaseService.getInstance(app).loadDeviceInfo(MAC).getFWversion());
        assertTrue(peer.clock > 0);
    }

    @Test
    public void scanWithoutADeviceOpensTheScanFailedScreen() {
        plugin().addDevice(app);
        StepOneActivity stepOne = follow(StepOneActivity.class);
        stepOne.findViewById(R.id.checkbox_container).performClick();
        stepOne.findViewById(R.id.next).performClick();
        runFor(100);
        ScanActivity scan = follow(ScanActivity.class);
        runFor(6500);
        ScanFailActivity failed = follow(ScanFailActivity.class);
        failed.findViewById(R.id.retry).performClick();
        assertTrue(failed.isFinishing());
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void liveViewShowsTheWheelsAndUploadsTheHistory() {
        boundDevice();
        for (int i = 0; i < 3; i++) {
            peer.recordHistory(1_700_000_000 + 60 * i);
        }
        peer.setWheel(2, 12, 30);
        peer.start();
        TirePressureUtils.openDeviceActivity(app, MAC);
        MainActivity main = follow(MainActivity.class);
        OfflineDeviceApi devices = cloud.api(OfflineDeviceApi.class);
        runUntil("the history upload", () -> !devices.tracks.getOrDefault(MAC, java.util.Collections.emptyList()).isEmpty());

        JSONObject track = devices.tracks.get(MAC).get(0);
        assertEquals(1_700_000_000_000L, (long) track.getLong("startTs"));
        assertEquals(1000, track.getJSONArray("content").size());
        assertEquals((byte) 24, track.getJSONArray("content").getByteValue(0));
        DBDeviceInfo info = DatabaseService.getInstance(app).loadDeviceInfo(MAC);
        assertEquals("0.3.20B", info.getFWversion());
        assertEquals(Integer.valueOf(24), info.getFrontPressure());
        assertEquals(Integer.valueOf(75), info.getRearTemperature());
        assertEquals("11223341", info.getLFSensorId());
        assertEquals("11223344", info.getLRSensorId());
        runUntil("the uploaded pages to leave the phone", () -> DatabaseService.getInstance(app).getHistoryByDeviceId(MAC).isEmpty());

        // the advertisement poll shows the low right front tire
        runFor(6000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.car_right_front_wheel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.car_left_front_wheel).getVisibility());
    }

    @Test
    public void standardPressureIsWrittenToTheMonitorWithinThePickersRange() {
        boundDevice();
        peer.start();
        DevicePressureSettingActivity screen = open(DevicePressureSettingActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        runUntil("the thresholds", () -> list.getAdapter() != null && list.getChildCount() == 5);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.content);
        assertEquals(1, picker.getMinValue());
        assertEquals(64, picker.getMaxValue());
        assertEquals(24, picker.getValue());
        picker.setValue(30);
        dialog.findViewById(R.id.btn_right).performClick();
        runUntil("the monitor's new standard", () -> peer.frontPressure == 30);
        runUntil("the stored standard", () -> Integer.valueOf(30).equals(DatabaseService.getInstance(app).loadDeviceInfo(MAC).getFrontPressure()));
        runFor(500);
        // the alarm range is the standard minus and plus 25 %
        TextView range = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.value);
        assertEquals("2.2 – 3.7 BAR", range.getText().toString());
    }

    @Test
    public void alarmTemperatureIsPickedBetween55And90Degrees() {
        boundDevice();
        peer.start();
        DeviceTireTemperatureSettingActivity screen = open(DeviceTireTemperatureSettingActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        runUntil("the alarm temperatures", () -> list.getAdapter() != null && list.getChildCount() == 3);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.content);
        assertEquals(55, picker.getMinValue());
        assertEquals(90, picker.getMaxValue());
        picker.setValue(90);
        dialog.findViewById(R.id.btn_right).performClick();
        runUntil("the monitor's new alarm temperature", () -> peer.rearTemperature == 90);
    }

    @Test
    public void settingsChangeTheBacklightAndResetTheMonitor() {
        boundDevice();
        peer.start();
        DeviceSettingActivity settings = open(DeviceSettingActivity.class);
        RecyclerView list = settings.findViewById(R.id.list);
        // pressure, temperature, sensors, then what the monitor reports: backlight, motion, learning
        runUntil("the monitor's settings", () -> list.getAdapter().getItemCount() == 6);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        runFor(100);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        runUntil("the dim backlight", () -> peer.lcd == 0);

        // five taps on the hidden title button reveal the factory reset
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.title_bar_next).performClick();
        }
        list.scrollToPosition(6);
        runFor(100);
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        runUntil("the reset", () -> peer.boundUser == null);
        assertEquals(1, peer.lcd);
    }

    @Test
    public void aDroppedLinkOpensTheReconnectScreenWhichConnectsAgain() {
        boundDevice();
        peer.start();
        DeviceSettingActivity settings = open(DeviceSettingActivity.class);
        RecyclerView list = settings.findViewById(R.id.list);
        runUntil("the monitor's settings", () -> list.getAdapter().getItemCount() == 6);
        peer.setInRange(false);
        runFor(100);
        DeviceReconnectActivity reconnect = follow(DeviceReconnectActivity.class);
        assertTrue(settings.isFinishing());

        peer.setInRange(true);
        reconnect.findViewById(R.id.tp_reconnect_retry).performClick();
        runFor(3100);
        runUntil("the reconnection", reconnect::isFinishing);
        DeviceSettingActivity again = follow(DeviceSettingActivity.class);
        RecyclerView rows = again.findViewById(R.id.list);
        runUntil("the settings read over the new link", () -> rows.getAdapter().getItemCount() == 6);
    }

    @Test
    public void firmwareIsCheckedDownloadedAndPushedWithDfu() {
        boundDevice();
        DBDeviceInfo info = new DBDeviceInfo(MAC);
        info.setFWversion("0.3.20B");
        DatabaseService.getInstance(app).saveDeviceInfo(info);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        peer.start();

        DeviceUpgradeActivity upgrade = open(DeviceUpgradeActivity.class);
        TextView latest = upgrade.findViewById(R.id.last_version);
        runUntil("the cloud's new firmware", () -> latest.getText().toString().contains("0.3.21B"));
        upgrade.findViewById(R.id.download).performClick();
        runFor(100);
        // the phone is on mobile data: the app asks before downloading
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        runUntil("the download", () -> upgrade.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);

        FWUpgradeActivity push = open(FWUpgradeActivity.class);
        push.findViewById(R.id.download).performClick();
        runFor(300);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        runUntil("the new firmware running on the monitor", () -> peer.patch == 21);
        assertEquals("B", peer.subVersion);
        runUntil("the success message", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
