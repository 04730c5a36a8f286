package com.mibetro.airpurifier;

import static com.mibetro.tirepressure.BlePluginHost.follow;
import static com.mibetro.tirepressure.BlePluginHost.runFor;
import static com.mibetro.tirepressure.BlePluginHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.manager.DfuService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementAddActivity;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementListActivity;
import com.mibetro.airpurifier.ui.activity.DeviceReconnectActivity;
import com.mibetro.airpurifier.ui.activity.DeviceSettingActivity;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.airpurifier.ui.activity.MainActivity;
import com.mibetro.airpurifier.ui.activity.guide.BindActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanResultActivity;
import com.mibetro.airpurifier.ui.activity.guide.StepOneActivity;
import com.mibetro.airpurifier.ui.view.AirpurifierSnapshotView;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.tirepressure.BlePluginHost;
import com.mibetro.tirepressure.ShadowDfuArchive;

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
import stub.device.ble.AirPurifierPeer;

/** The car air purifiers' jobs through the plugin's screens, the cloud stand-in and the BLE stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlePluginHost.class, shadows = ShadowDfuArchive.class,
        instrumentedPackages = "no.nordicsemi.android.dfu.internal")
public class AirPurifierJobsTest {

    static final String MAC = "D8:3A:11:00:7C:01";

    private Application app;
    private CloudServer cloud;
    private AirPurifierPeer peer;

    @Before
    public void setUp() {
        BlePluginHost.resetSingletons(
                "com.mibetro.airpurifier.MaiAirPurifier#sInstance",
                "com.mibetro.airpurifier.Mai2AirPurifier#sInstance",
                "com.mibetro.airpurifier.manager.DatabaseService#sInstance",
                "com.mibetro.airpurifier.manager.BluetoothClientHolder#client",
                "com.mibetro.airpurifier.manager.BleConnection#sInstance",
                "com.mibetro.airpurifier.manager.BackgroundMonitor#sInstance");
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        cloud = CloudServer.start();
        BlePluginHost.signIn(cloud);
        peer = new AirPurifierPeer(MAC, "7C01");
    }

    @After
    public void tearDown() {
        BlePluginHost.reset();
        cloud.stop();
    }

    /** The purifier as a bind left it: on this account, in the phone's database and on the cloud. */
    private void boundDevice() {
        peer.bindTo(String.valueOf(BlePluginHost.USER_ID));
        DBDevice device = new DBDevice(MAC);
        device.setUserId(BlePluginHost.USER_ID);
        device.setType(17);
        device.setModule(17001);
        device.setChannel(17001001L);
        device.setConnectKey(peer.getConnectKey());
        device.setBindTime(1_700_000_000_000L);
        DatabaseService.getInstance(app).saveDevice(device);
        JSONObject record = new JSONObject();
        record.put("deviceId", MAC);
        record.put("userId", BlePluginHost.USER_ID);
        cloud.api(OfflineDeviceApi.class).devices.put(MAC, record);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return BlePluginHost.show(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceId", MAC));
    }

    private IPlatformPlugin plugin(String name) {
        return BaseApplication.from(app).getPlatformPlugins().get(name);
    }

    private DBDeviceFilterElement currentFilter() {
        DatabaseService db = DatabaseService.getInstance(app);
        return db.loadFilterElement(db.loadDeviceInfo(MAC).getFilterId());
    }

    @Test
    public void bothModelsAreRegisteredWithTheirHomeCards() {
        assertTrue(plugin("MaiAirPurifier") instanceof MaiAirPurifier);
        assertTrue(plugin("Mai2AirPurifier") instanceof Mai2AirPurifier);
        View card = plugin("Mai2AirPurifier").getDeviceSnapshotView(app, LayoutInflater.from(app));
        assertTrue(card instanceof AirpurifierSnapshotView);
    }

    @Test
    public void addDeviceBindsTheSecondModelOverBleAndSavesItLocallyAndOnTheCloud() {
        peer = new AirPurifierPeer(MAC, "7C01", true);
        peer.start();
        plugin("Mai2AirPurifier").addDevice(app);
        StepOneActivity stepOne = follow(StepOneActivity.class);
        assertFalse(stepOne.findViewById(R.id.next).isEnabled());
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
        assertEquals(Integer.valueOf(19), stored.getType());
        assertEquals(Long.valueOf(19001001L), stored.getChannel());
        assertEquals(peer.getConnectKey(), devices.devices.get(MAC).getString("connectKey"));
        assertEquals("1.2.3", DatabaseService.getInstance(app).loadDeviceInfo(MAC).getFWversion());
    }

    @Test
    public void liveViewReadsTheStatusThenFollowsTheAdvertisement() {
        boundDevice();
        peer.pm25 = 80;
        peer.standardTime = 90;
        peer.start();
        AirPurifierUtils.openMainActivity(app, MAC);
        MainActivity main = follow(MainActivity.class);
        runUntil("the status chain", () -> main.findViewById(R.id.ap_connecting).getVisibility() == View.GONE
                && !peer.isConnected());
        DBDeviceInfo info = DatabaseService.getInstance(app).loadDeviceInfo(MAC);
        assertEquals(Integer.valueOf(80), info.getPm25());
        assertEquals(Integer.valueOf(1), info.getPmStatus()); // the sensor has a reading
        assertEquals(Integer.valueOf(2), info.getWorkMode());
        assertEquals("1.2.3", info.getFWversion());
        assertEquals(Integer.valueOf(90), currentFilter().getStandardTime());
        // 90 standard units: 90 * 2 * 20 / 60 = 60 cubic metres cleaned
        assertEquals(60.0, currentFilter().getAirCache(), 0.001);

        // the fan keeps running: the advertisement poll shows the bad air and the longer run time
        peer.run(45);
        runFor(6000);
        info = DatabaseService.getInstance(app).loadDeviceInfo(MAC);
        assertEquals(Integer.valueOf(3), info.getPmStatus());
        assertEquals(Integer.valueOf(135), currentFilter().getStandardTime());
        assertEquals(90.0, currentFilter().getAirCache(), 0.001);
        TextView quality = main.findViewById(R.id.title_bar_sub_title);
        assertEquals(app.getString(R.string.ap_filter_element_name_pm25), quality.getText().toString());
    }

    @Test
    public void settingsOfferFourWorkModesAndSwitchThePurifierOff() {
        boundDevice();
        peer.start();
        DeviceSettingActivity settings = open(DeviceSettingActivity.class);
        RecyclerView list = settings.findViewById(R.id.list);
        runUntil("the power and work mode read", () -> Integer.valueOf(2).equals(DatabaseService.getInstance(app).loadDeviceInfo(MAC).getWorkMode()));
        runFor(100);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView mode = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.value);
        assertEquals(app.getString(R.string.ap_standard), mode.getText().toString());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        runFor(100);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(4, choices.getAdapter().getItemCount());
        choices.findViewHolderForAdapterPosition(1).itemView.performClick(); // extreme speed
        runUntil("the fast fan", () -> peer.workMode == 3);
        runUntil("the stored work mode", () -> Integer.valueOf(3).equals(DatabaseService.getInstance(app).loadDeviceInfo(MAC).getWorkMode()));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        runUntil("the purifier off", () -> peer.switchOn == 0);
        runFor(100);
        Switch power = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switch_btn);
        assertFalse(power.isChecked());
        assertFalse(list.findViewHolderForAdapterPosition(2).itemView.isEnabled());
    }

    @Test
    public void aNewFilterStartsFromZeroAndTheOldOneCanBeRefitted() {
        boundDevice();
        peer.standardTime = 300;
        peer.start();
        DatabaseService db = DatabaseService.getInstance(app);
        DBDeviceFilterElement used = new DBDeviceFilterElement();
        used.setDeviceId(MAC);
        used.setFilterType(0);
        used.setLastUpdateTime(1_700_000_000_000L);
        used.setSilentTime(0);
        used.setStandardTime(300);
        used.setSpeedTime(0);
        used.setAirCache(200.0);
        DBDeviceFilterElement old = db.saveFilterElement(used);
        DBDeviceInfo info = new DBDeviceInfo();
        info.setDeviceId(MAC);
        info.setFilterId(old.getId());
        db.saveDeviceInfo(info);

        DeviceFilterElementAddActivity add = open(DeviceFilterElementAddActivity.class);
        RecyclerView kinds = add.findViewById(R.id.list);
        runFor(100);
        View addButton = add.findViewById(R.id.action_buttom);
        kinds.findViewHolderForAdapterPosition(1).itemView.performClick(); // formaldehyde
        assertTrue(addButton.isEnabled());
        runFor(100);
        kinds.findViewHolderForAdapterPosition(1).itemView.performClick(); // nothing chosen: no adding
        assertFalse(addButton.isEnabled());
        runFor(100);
        kinds.findViewHolderForAdapterPosition(1).itemView.performClick();
        addButton.performClick();
        runFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        runUntil("the new filter fitted", add::isFinishing);
        assertEquals(1, peer.filterType);
        assertEquals(0, peer.standardTime);
        DBDeviceFilterElement fitted = currentFilter();
        assertEquals(Integer.valueOf(1), fitted.getFilterType());
        assertEquals(Integer.valueOf(0), fitted.getStandardTime());

        // the used PM2.5 filter goes back in: its run time goes back to the purifier
        DeviceFilterElementListActivity exchange = open(DeviceFilterElementListActivity.class);
        RecyclerView stored = exchange.findViewById(R.id.list);
        runFor(100);
        assertEquals(1, stored.getAdapter().getItemCount());
        TextView left = stored.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.leftday);
        // 300 standard units = 10 of the 360 hours a PM2.5 filter lasts at standard speed: 3 % used
        assertEquals(app.getString(R.string.ap_device_filter_use_left_day, 97), left.getText().toString());
        stored.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        runFor(100);
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        actions.findViewHolderForAdapterPosition(1).itemView.performClick();
        runFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        runUntil("the old filter refitted", () -> old.getId().equals(db.loadDeviceInfo(MAC).getFilterId()));
        assertEquals(0, peer.filterType);
        assertEquals(300, peer.standardTime);
        assertEquals(2, db.queryFilterElements(MAC).size());
    }

    @Test
    public void aDroppedLinkOpensTheReconnectScreenWhichConnectsAgain() {
        boundDevice();
        peer.start();
        DeviceSettingActivity settings = open(DeviceSettingActivity.class);
        runUntil("the link", () -> DatabaseService.getInstance(app).loadDeviceInfo(MAC) != null
                && DatabaseService.getInstance(app).loadDeviceInfo(MAC).getWorkMode() != null);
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
        runUntil("the settings read over the new link", () -> peer.isConnected() && rows.getAdapter().getItemCount() == 3);
    }

    @Test
    public void firmwareIsCheckedDownloadedAndPushedWithDfu() {
        boundDevice();
        DBDeviceInfo info = new DBDeviceInfo();
        info.setDeviceId(MAC);
        info.setFWversion("1.2.3");
        DatabaseService.getInstance(app).saveDeviceInfo(info);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        peer.start();

        DeviceUpgradeActivity upgrade = open(DeviceUpgradeActivity.class);
        TextView latest = upgrade.findViewById(R.id.last_version);
        runUntil("the cloud's new firmware", () -> latest.getText().toString().contains("1.2.4"));
        TextView button = upgrade.findViewById(R.id.download);
        button.performClick();
        runFor(100);
        // the phone is on mobile data: the app asks before downloading
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        runUntil("the download", () -> app.getString(R.string.push_now).contentEquals(button.getText()));

        button.performClick();
        runFor(300);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertNotNull(dfu);
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        runUntil("the new firmware running on the purifier", () -> "1.2.4".equals(peer.version));
        runUntil("the success message", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
