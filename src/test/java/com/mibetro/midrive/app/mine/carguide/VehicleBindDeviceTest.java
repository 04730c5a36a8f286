package com.mibetro.midrive.app.mine.carguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CarApi;
import stub.cloud.CloudServer;
import stub.cloud.OfflineDeviceApi;

/**
 * A car's details: a device on no car picked on the bind screen is bound to the car on the cloud
 * and listed under the car.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleBindDeviceTest {
    private static final String MONITOR = "AA:BB:CC:DD:EE:02";
    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        AccountApi.User user = Accounts.user(server, "13800000072", "secret1");
        Accounts.logIn(server, user);
        JSONObject car = new JSONObject();
        car.put("id", 8L);
        car.put("carName", "Family car");
        server.api(CarApi.class).carsOf(user.id).add(car);
        Accounts.added(server, user.id, MONITOR, 12, "Tyre box");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tapWhenShown(String text) {
        assertTrue(text + " not in " + driver.texts(), driver.await(() -> driver.find(text) != null, 5000));
        driver.tap(text);
    }

    @Test
    public void aPickedDeviceIsBoundToTheCar() {
        // Mine, the profile (the user's name), its car row, the car
        Accounts.open(driver, "Mine", "user0072", driver.app().getString(com.mibetro.midrive.app.R.string.car), "Family car");
        Accounts.see(driver, "Add device");
        Activity detail = driver.current();
        tapWhenShown("Add device");
        Activity bind = driver.current();
        assertTrue(bind instanceof VehicleBindDeviceActivity);
        tapWhenShown("Tyre box");
        driver.tap("complete");

        assertTrue(driver.await(() -> driver.current() == detail, 5000));
        assertEquals(8L, (long) server.api(OfflineDeviceApi.class).devices.get(MONITOR).getLong("accountCarId"));
        Accounts.see(driver, "Tyre box");
        assertTrue(driver.texts().toString(), driver.texts().contains("Tyre box"));
    }
}
