package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.OfflineDeviceApi;

/**
 * The Devices tab lists the account's devices from the cloud; a card's details page hosts its
 * plugin's page and unbinds the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {
    private static final String MONITOR = "AA:BB:CC:DD:EE:01";
    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        AccountApi.User user = Accounts.user(server, "13800000071", "secret1");
        Accounts.logIn(server, user);
        Accounts.added(server, user.id, MONITOR, 12, "Tyre box");
        Accounts.added(server, user.id, "AA:BB:CC:DD:EE:02", 17, "Cabin air");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bothDevicesAreListedAndOneIsUnboundFromItsDetails() {
        Accounts.open(driver);
        Accounts.see(driver, "Tyre box");
        Accounts.see(driver, "Cabin air");

        // the monitor's card, the first, opens its details page
        driver.tap("ivDeviceDetails");
        Accounts.see(driver, MONITOR);
        assertTrue(driver.current() instanceof DeviceDetailActivity);

        driver.tap("tvUnBind");
        driver.tap("Confirm");

        assertTrue(driver.await(() -> !server.api(OfflineDeviceApi.class).devices.containsKey(MONITOR), 5000));
        assertTrue(driver.await(() -> driver.current() instanceof MainActivity, 5000));
        // the Devices tab lists the other one only
        assertTrue(String.valueOf(driver.texts()), driver.await(() -> {
            driver.advance(250);
            return driver.find("Tyre box") == null && driver.find("Cabin air") != null;
        }, 20_000));
    }

    @Test
    public void turningTheDetailsPageKeepsOnePluginPage() {
        Accounts.open(driver);
        Accounts.see(driver, "Tyre box");
        driver.tap("ivDeviceDetails");
        Accounts.see(driver, MONITOR);

        driver.rotate();
        DeviceDetailActivity details = (DeviceDetailActivity) driver.current();
        int pages = 0;
        for (androidx.fragment.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f.getId() == com.mibetro.midrive.app.R.id.fl_container) {
                pages++;
            }
        }
        assertTrue("plugin pages: " + pages, pages == 1);
    }
}
