package com.mibetro.tirepressure;

import static com.mibetro.tirepressure.DeviceJobs.home;
import static com.mibetro.tirepressure.DeviceJobs.see;
import static com.mibetro.tirepressure.DeviceJobs.tap;
import static com.mibetro.tirepressure.DeviceJobs.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.tirepressure.manager.DatabaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

import stub.cloud.AccountApi;
import stub.cloud.CarApi;
import stub.cloud.OfflineDeviceApi;
import stub.device.ble.BlePeers;
import stub.device.ble.TirePressurePeer;
import stub.host.Phone;

/**
 * The tire monitor's jobs as a signed-in user does them from the launcher: added over BLE from the
 * device selector and put on a car, opened from its card on the Devices tab, set up and given new
 * firmware, against the phone's BLE peer and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TirePressureJobsTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;
    private AccountApi.User user;
    private TirePressurePeer box;
    private OfflineDeviceApi devices;

    @Before
    public void setUp() {
        phone = Phone.start();
        box = BlePeers.tirePressure;
        devices = phone.cloud.api(OfflineDeviceApi.class);
        Accounts.ready(driver);
        user = Accounts.user(phone.cloud, "13800000081", "secret1");
        Accounts.logIn(phone.cloud, user);
    }

    @After
    public void tearDown() throws InterruptedException {
        phone.stop();
    }

    /** The monitor as the user added it earlier, opened from its card. */
    private void openAddedMonitor() {
        box.bindTo(String.valueOf(user.id));
        DeviceJobs.added(phone.cloud, user.id, box.getMac(), 12, 12001, box.getConnectKey());
        home(driver);
        see(driver, "Tire monitor-12AB");
        tap(driver, "Open");
    }

    /** From the live view to its settings, which open once the monitor's readings were heard. */
    private void openSettings() {
        until(driver, "the settings button", () -> driver.find("title_bar_more").isEnabled());
        tap(driver, "title_bar_more");
        see(driver, "Sensor learning");
    }

    @Test
    public void aMonitorInReachIsAddedFromTheDeviceSelectorAndPutOnACar() {
        JSONObject car = new JSONObject();
        car.put("id", 8L);
        car.put("carName", "Family car");
        phone.cloud.api(CarApi.class).carsOf(user.id).add(car);
        home(driver);
        tap(driver, "iv_nav_add_device");
        tap(driver, "Tire pressure monitor");
        assertFalse(driver.find("next").isEnabled());
        tap(driver, "checkbox_container");
        tap(driver, "next");
        tap(driver, "70mai_t01_12AB");
        // the cloud's answer hands the new monitor to the app's car picker
        see(driver, "Family car");
        assertEquals(String.valueOf(user.id), box.boundUser);
        JSONObject record = devices.devices.get(box.getMac());
        assertEquals(box.getConnectKey(), record.getString("connectKey"));
        assertEquals(Long.valueOf(12001001L), DatabaseService.getInstance(driver.app()).loadDevice(box.getMac()).getChannel());
        tap(driver, "Family car");
        tap(driver, "complete");
        tap(driver, "OK");
        until(driver, "the monitor on the car", () -> Long.valueOf(8).equals(record.getLong("accountCarId")));
        until(driver, "the monitor's live view", () -> driver.current() instanceof com.mibetro.tirepressure.ui.activity.MainActivity);
        assertEquals("0.3.20B", DatabaseService.getInstance(driver.app()).loadDeviceInfo(box.getMac()).getFWversion());
    }

    @Test
    public void aScanThatFindsNoMonitorOffersToScanAgain() {
        box.setInRange(false);
        BlePeers.otherTirePressure.setInRange(false);
        home(driver);
        tap(driver, "iv_nav_add_device");
        tap(driver, "Tire pressure monitor");
        tap(driver, "checkbox_container");
        tap(driver, "next");
        see(driver, "No monitor found");
        box.setInRange(true);
        tap(driver, "retry");
        see(driver, "70mai_t01_12AB");
    }

    @Test
    public void theCardOpensTheLiveWheelsAndTheDrivesHistoryGoesToTheCloud() {
        box.setWheel(2, 12, 30);
        openAddedMonitor();
        until(driver, "the history upload", () -> !devices.tracks.getOrDefault(box.getMac(), Collections.emptyList()).isEmpty());
        List<JSONObject> tracks = devices.tracks.get(box.getMac());
        assertEquals(TirePressurePeer.HISTORY_START * 1000L, (long) tracks.get(0).getLong("startTs"));
        // the three records of the drive, twenty bytes each, as the app reads them off the page
        assertEquals(24, tracks.get(0).getJSONArray("content").getIntValue(0));
        assertEquals(Integer.valueOf(24), DatabaseService.getInstance(driver.app()).loadDeviceInfo(box.getMac()).getFrontPressure());
        assertEquals("11223344", DatabaseService.getInstance(driver.app()).loadDeviceInfo(box.getMac()).getLRSensorId());
        until(driver, "the uploaded pages to leave the phone", () -> DatabaseService.getInstance(driver.app()).getHistoryByDeviceId(box.getMac()).isEmpty());
        // the advertisement shows the low right front tire
        until(driver, "the low tire", () -> driver.find("car_right_front_wheel") != null);
        assertEquals(View.GONE, driver.current().findViewById(R.id.car_left_front_wheel).getVisibility());
    }

    @Test
    public void aStandardPressureInsideThePickersRangeReachesTheMonitorAndOneOutsideIsRefused() {
        openAddedMonitor();
        openSettings();
        tap(driver, "Standard pressure");
        see(driver, "1.8 – 3.0 BAR");
        tap(driver, "Front standard pressure");
        tap(driver, "2.4 BAR");
        driver.type("2.4 BAR", "3.0 BAR");
        tap(driver, "Confirm");
        until(driver, "the monitor's new standard", () -> box.frontPressure == 30);
        // the alarm range is the standard less and plus 25 %
        see(driver, "2.2 – 3.7 BAR");
        assertEquals(Integer.valueOf(30), DatabaseService.getInstance(driver.app()).loadDeviceInfo(box.getMac()).getFrontPressure());
        // the picker holds 0.1 to 6.4 BAR: it takes no 9.9 BAR, and the standard stays
        tap(driver, "Front standard pressure");
        tap(driver, "3.0 BAR");
        driver.type("3.0 BAR", "9.9 BAR");
        assertFalse(driver.texts().contains("9.9 BAR"));
        tap(driver, "Confirm");
        see(driver, "3.0 BAR");
        assertEquals(30, box.frontPressure);
    }

    @Test
    public void settingsDimTheBacklightAndResetTheMonitor() {
        openAddedMonitor();
        openSettings();
        tap(driver, "Screen backlight");
        tap(driver, "Dim");
        until(driver, "the dim backlight", () -> box.lcd == 0);
        // five taps on the hidden title button bring up the factory reset
        for (int i = 0; i < 5; i++) {
            tap(driver, "title_bar_next");
        }
        tap(driver, "Factory reset");
        tap(driver, "Confirm");
        until(driver, "the reset", () -> box.boundUser == null);
    }

    @Test
    public void aSwapCancelledAtItsConfirmationLeavesTheNextSwapRight() {
        openAddedMonitor();
        openSettings();
        tap(driver, "Tire sensors");
        see(driver, "11223342");
        // left front with right front, then cancelled
        tap(driver, "Swap");
        tap(driver, "Right front: 11223342");
        tap(driver, "Confirm");
        tap(driver, "Cancel");
        // left front with right rear, confirmed
        tap(driver, "Swap");
        tap(driver, "Right rear: 11223343");
        tap(driver, "Confirm");
        see(driver, "Swap these sensors?");
        tap(driver, "Confirm");
        until(driver, "the swap on the monitor", () -> box.sensors[0].id[3] == 0x43);
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x42}, box.sensors[1].id);
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x41}, box.sensors[2].id);
    }

    @Test
    public void aDroppedLinkOpensTheReconnectScreenWhichConnectsAgain() {
        openAddedMonitor();
        openSettings();
        box.setInRange(false);
        see(driver, "Monitor disconnected");
        box.setInRange(true);
        tap(driver, "tp_reconnect_retry");
        see(driver, "Sensor learning");
        assertTrue(box.isConnected());
    }

    @Test
    public void newFirmwareIsDownloadedFromTheDetailsAndInstalledFromTheLiveView() {
        openAddedMonitor();
        see(driver, "Refreshed");
        driver.back();
        tap(driver, "ivDeviceDetails");
        see(driver, "Bluetooth address");
        tap(driver, "Firmware version");
        see(driver, "Version 0.3.21B");
        tap(driver, "Download now");
        // the phone is on mobile data: the app asks first
        tap(driver, "Continue");
        see(driver, "Firmware downloaded. Install it from the monitor screen.");
        driver.back();
        driver.back();
        tap(driver, "Open");
        tap(driver, "Install now");
        tap(driver, "download");
        until(driver, "the new firmware running on the monitor", () -> box.patch == 21);
        assertEquals("B", box.subVersion);
        see(driver, "Firmware installed");
    }
}
