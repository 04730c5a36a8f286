package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.OfflineDeviceApi;

/**
 * "My devices": the account's devices listed from the cloud, deleted by the row's swipe action,
 * and a device's details hosting its plugin's page with the unbind action.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {
    private static final String MONITOR = "AA:BB:CC:DD:EE:01";
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000071", "secret1");
        Accounts.logIn(server, user);
        // a tire-pressure monitor bound to the account, as the cloud keeps it
        JSONObject device = new JSONObject();
        device.put("deviceId", MONITOR);
        device.put("userId", user.id);
        device.put("type", 12);
        device.put("module", 12001);
        device.put("channel", 12001001L);
        device.put("nickName", "Tyre box");
        device.put("bindTime", 1_700_000_000_000L);
        server.api(OfflineDeviceApi.class).devices.put(MONITOR, device);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSwipedDeviceIsDeletedOnTheCloud() {
        driver.start(Accounts.intent(driver, DevicesActivity.class));
        assertTrue(String.valueOf(driver.texts()), driver.await(() -> driver.find("Tyre box") != null, 5000));

        // the user swipes the row open, which shows its action
        ((com.mibetro.midrive.base.ui.view.SwipeLayout) driver.find("swipe")).open(false);
        driver.tap("action");
        driver.tap("Confirm");

        assertTrue(driver.await(() -> !server.api(OfflineDeviceApi.class).devices.containsKey(MONITOR), 5000));
        assertTrue(driver.await(() -> driver.find("Tyre box") == null, 5000));
    }

    @Test
    public void theDetailsHostThePluginsPageAndUnbind() {
        driver.start(Accounts.intent(driver, DevicesActivity.class));
        assertTrue(driver.await(() -> driver.find("Tyre box") != null, 5000));
        driver.tap("Tyre box");
        assertTrue(driver.current() instanceof DeviceDetailActivity);
        // the monitor's own page, from its plugin
        assertTrue(driver.texts().contains(MONITOR));

        driver.tap("tvUnBind");
        driver.tap("Confirm");

        assertTrue(driver.await(() -> !server.api(OfflineDeviceApi.class).devices.containsKey(MONITOR), 5000));
        assertTrue(driver.await(() -> driver.current() instanceof DevicesActivity, 5000));
    }
}
