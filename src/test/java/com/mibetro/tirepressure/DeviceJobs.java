package com.mibetro.tirepressure;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;

import java.util.function.BooleanSupplier;

import stub.cloud.CloudServer;
import stub.cloud.OfflineDeviceApi;

/**
 * What the BLE plug-ins' job tests share: the app from the launcher to its Devices tab, a user's
 * waiting on the phone's time, and a device that the user added earlier.
 */
public class DeviceJobs {

    /** From the launcher, through the splash and the guide, to the Devices tab. */
    public static void home(AppDriver driver) {
        driver.launch();
        com.mibetro.midrive.app.account.Accounts.startNow(driver);
    }

    /** The user taps the view with this id name or text once it shows. */
    public static void tap(AppDriver driver, String idOrText) {
        see(driver, idOrText);
        driver.tap(idOrText);
    }

    /** The user waits, the phone's time passing, until the text (or the view with this id name) shows. */
    public static void see(AppDriver driver, String text) {
        until(driver, "\"" + text + "\" on screen", () -> driver.find(text) != null);
    }

    /** The user waits until the screen's loading sign has gone. */
    public static void loaded(AppDriver driver) {
        until(driver, "the end of loading", () -> !driver.texts().contains("Loading…"));
    }

    public static void until(AppDriver driver, String what, BooleanSupplier done) {
        assertTrue("no " + what + " on " + driver.current() + ": " + driver.texts(), driver.await(() -> {
            driver.advance(250);
            return done.getAsBoolean();
        }, 20_000));
    }

    /** The cloud's record of a device that the user added earlier with this connect key. */
    public static void added(CloudServer cloud, long user, String mac, int type, int module, String connectKey) {
        JSONObject device = new JSONObject();
        device.put("deviceId", mac);
        device.put("userId", user);
        device.put("type", type);
        device.put("module", module);
        device.put("channel", module * 1000L + 1);
        device.put("connectKey", connectKey);
        device.put("bindTime", 1_700_000_000_000L + type);
        cloud.api(OfflineDeviceApi.class).devices.put(mac, device);
    }
}
