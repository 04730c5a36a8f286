package com.mibetro.airpurifier;

import static com.mibetro.tirepressure.DeviceJobs.home;
import static com.mibetro.tirepressure.DeviceJobs.see;
import static com.mibetro.tirepressure.DeviceJobs.tap;
import static com.mibetro.tirepressure.DeviceJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.tirepressure.DeviceJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.cloud.AccountApi;
import stub.cloud.OfflineDeviceApi;
import stub.device.ble.AirPurifierPeer;
import stub.device.ble.BlePeers;
import stub.host.Phone;

/**
 * The car air purifier's jobs as a signed-in user does them from the launcher: added over BLE
 * from the device selector, opened from its card on the Devices tab, switched and set from its
 * settings, its filters changed and its firmware updated, against the phone's BLE peer and the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirPurifierJobsTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;
    private AccountApi.User user;
    private AirPurifierPeer purifier;

    @Before
    public void setUp() {
        phone = Phone.start();
        purifier = BlePeers.airPurifier;
        Accounts.ready(driver);
        user = Accounts.user(phone.cloud, "13800000082", "secret1");
        Accounts.logIn(phone.cloud, user);
    }

    @After
    public void tearDown() throws InterruptedException {
        phone.stop();
    }

    /** The purifier as the user added it earlier, opened from its card, then its settings. */
    private void openSettings() {
        purifier.bindTo(String.valueOf(user.id));
        DeviceJobs.added(phone.cloud, user.id, purifier.getMac(), 17, 17001, purifier.getConnectKey());
        home(driver);
        see(driver, "Air purifier-34CD");
        tap(driver, "Open");
        see(driver, "Air quality");
        until(driver, "the settings button", () -> driver.find("title_bar_more").isEnabled());
        tap(driver, "title_bar_more");
        // the rows answer once the purifier's power and fan mode are read
        see(driver, "Standard");
    }

    @Test
    public void aPurifierInReachIsAddedFromTheDeviceSelector() {
        home(driver);
        tap(driver, "iv_nav_add_device");
        tap(driver, "Air purifier");
        tap(driver, "checkbox_container");
        tap(driver, "next");
        tap(driver, "70mai_c01_34CD");
        // the cloud's answer hands the new purifier to the app's car picker
        see(driver, "Choose a car");
        assertEquals(String.valueOf(user.id), purifier.boundUser);
        assertEquals(purifier.getConnectKey(), phone.cloud.api(OfflineDeviceApi.class).devices.get(purifier.getMac()).getString("connectKey"));
        DBDevice stored = DatabaseService.getInstance(driver.app()).loadDevice(purifier.getMac());
        assertEquals(Long.valueOf(17001001L), stored.getChannel());
        driver.back();
        see(driver, "Air quality");
        assertEquals("1.2.3", DatabaseService.getInstance(driver.app()).loadDeviceInfo(purifier.getMac()).getFWversion());
    }

    @Test
    public void theFanModeAndThePowerReachThePurifierAndItsStateComesBack() {
        openSettings();
        tap(driver, "Fan mode");
        tap(driver, "Turbo");
        until(driver, "the fast fan", () -> purifier.workMode == 3);
        see(driver, "Turbo");
        tap(driver, "Power");
        until(driver, "the purifier off", () -> purifier.switchOn == 0);
        DeviceJobs.loaded(driver);
        // the live view shows what the purifier now advertises
        driver.back();
        see(driver, "Standby");
        assertEquals(Integer.valueOf(3), DatabaseService.getInstance(driver.app()).loadDeviceInfo(purifier.getMac()).getWorkMode());
    }

    @Test
    public void aNewFilterStartsFromZeroAndTheOldOneCanBeRefitted() {
        purifier.standardTime = 300;
        openSettings();
        tap(driver, "Filter");
        see(driver, "PM2.5 filter");
        tap(driver, "Change filter");
        tap(driver, "Formaldehyde filter");
        tap(driver, "action_buttom");
        tap(driver, "Switch");
        until(driver, "the new filter fitted", () -> purifier.filterType == 1);
        assertEquals(0, purifier.standardTime);
        see(driver, "Formaldehyde filter");
        // the used PM2.5 filter goes back in: 300 standard units are 10 of its 360 hours
        tap(driver, "title_bar_more");
        see(driver, "97% life left");
        tap(driver, "action");
        tap(driver, "Use this filter");
        tap(driver, "Switch");
        until(driver, "the old filter refitted", () -> purifier.filterType == 0);
        assertEquals(300, purifier.standardTime);
        assertEquals(2, DatabaseService.getInstance(driver.app()).queryFilterElements(purifier.getMac()).size());
    }

    @Test
    public void aDroppedLinkOpensTheReconnectScreenWhichConnectsAgain() {
        openSettings();
        purifier.setInRange(false);
        see(driver, "Purifier disconnected");
        purifier.setInRange(true);
        tap(driver, "tp_reconnect_retry");
        see(driver, "Standard");
        assertTrue(purifier.isConnected());
    }

    @Test
    public void newFirmwareIsDownloadedAndInstalledFromTheDetails() {
        openSettings();
        driver.back();
        driver.back();
        tap(driver, "ivDeviceDetails");
        see(driver, "Bluetooth address");
        tap(driver, "Firmware version");
        see(driver, "Version 1.2.4");
        tap(driver, "download");
        // the phone is on mobile data: the app asks first
        tap(driver, "Continue");
        tap(driver, "Send to device");
        until(driver, "the new firmware running on the purifier", () -> "1.2.4".equals(purifier.version));
        see(driver, "Firmware installed");
    }
}
