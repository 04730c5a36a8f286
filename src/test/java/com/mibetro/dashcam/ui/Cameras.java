package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;

import stub.cloud.AccountApi;
import stub.cloud.DashcamApi;
import stub.cloud.OfflineDeviceApi;
import stub.host.Phone;

/**
 * Set-up shared by the dashcam tests: the app signed in on the phone, one of the phone's cameras
 * bound to the account as the cloud keeps it after binding, the phone on that camera's Wi-Fi, and
 * the home screen showing the camera's card; or a camera bound through the app's own steps.
 */
public class Cameras {

    /** The Wi-Fi camera in reach of the phone (v1 protocol, MaiDashCam 8/8001). */
    public static final String V1 = "aa:bb:cc:dd:a0:01";
    /** The 4G camera with BLE in reach of the phone (v2 protocol, Mai1500HisiDashCam 42/42001). */
    public static final String V2 = "dashcam-56ef";

    public static AccountApi.User signIn(AppDriver driver, Phone phone) {
        // the phone's clock shows today (the Devices tab skips a refresh within 3 s of the last)
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Accounts.ready(driver);
        AccountApi.User user = Accounts.user(phone.cloud, "13800000071", "secret1");
        Accounts.logIn(phone.cloud, user);
        return user;
    }

    /** Signs in with the camera bound and opens the home screen, on the camera's Wi-Fi when onWifi. */
    public static AccountApi.User home(AppDriver driver, Phone phone, String deviceId, boolean onWifi) throws Exception {
        AccountApi.User user = signIn(driver, phone);
        boolean v1 = V1.equals(deviceId);
        JSONObject device = new JSONObject();
        device.put("deviceId", deviceId);
        device.put("userId", user.id);
        device.put("type", v1 ? 8 : 42);
        device.put("module", v1 ? 8001 : 42001);
        device.put("channel", v1 ? 8001001L : 42001001L);
        device.put("wifiMac", v1 ? V1 : "c4:7f:51:00:56:f0");
        device.put("ssid", v1 ? "70mai_d01_a001" : "70mai_M500_56EF");
        device.put("nickName", "Car camera");
        device.put("bindTime", 1_700_000_000_000L);
        if (!v1) {
            device.put("btMac", "C4:7F:51:00:56:EF");
            device.put("btAesKey", DashcamApi.btAesKey(deviceId));
            device.put("wifiPublicKey", phone.camera.wifiPublicKey());
        }
        phone.cloud.api(OfflineDeviceApi.class).devices.put(deviceId, device);
        if (onWifi) {
            Phone.join(device.getString("ssid"));
        }
        driver.start(new Intent(driver.app(), MainActivity.class));
        Accounts.notNow(driver);
        until(driver, "the card", () -> driver.find("Car camera") != null);
        return user;
    }

    /** The live view's offer to switch the camera to H.265, which the user declines. */
    public static void declineH265(AppDriver driver) {
        until(driver, "the codec offer", () -> driver.find("Cancel") != null);
        driver.tap("Cancel");
    }

    /** Lets time pass on the phone, half a second at a time, until what the user waits for is there. */
    public static void until(AppDriver driver, String what, BooleanSupplier done) {
        for (int i = 0; i < 120 && !driver.await(done, 100); i++) {
            driver.advance(500);
        }
        assertTrue("no " + what + " on " + driver.current() + ": " + driver.texts(), done.getAsBoolean());
    }

    /** The home screen's "Add device", and there the guide of a group of cameras. */
    public static void addDevice(AppDriver driver, String group) {
        driver.start(new Intent(driver.app(), MainActivity.class));
        Accounts.notNow(driver);
        driver.tap("iv_nav_add_device");
        until(driver, group, () -> driver.find(group) != null);
        driver.tap(group);
    }

    /**
     * Binds the Wi-Fi camera of that network as a user does: Add device, the camera group's guide,
     * the network joined in the phone's settings and back, approved on the camera; then past its
     * first-use guide and the live view's tip.
     */
    public static void bindOverWifi(AppDriver driver, String group, String ssid) {
        addDevice(driver, group);
        joinWifi(driver, ssid);
    }

    /** Pairs the BLE camera of that name, found by the guide of its group in Add device: its card follows. */
    public static void pairOverBle(AppDriver driver, String group, String name) {
        addDevice(driver, group);
        until(driver, "the camera found", () -> driver.find(name) != null);
        driver.tap(name);
        until(driver, "the paired state", () -> driver.find("enter") != null);
    }

    /** As {@link #pairOverBle}, then the camera's Wi-Fi joined, past its first-use guide and the live view's tip. */
    public static void bindOverBle(AppDriver driver, String group, String name, String ssid) {
        pairOverBle(driver, group, name);
        driver.tap("enter");
        joinWifi(driver, ssid);
    }

    /**
     * The guide's Wi-Fi step: its box ticked, the network joined in the phone's settings and back;
     * then the pairing's "enter" where it has one, the first-use guide skipped, the live view's tip taken.
     */
    private static void joinWifi(AppDriver driver, String ssid) {
        until(driver, "the Wi-Fi step", () -> driver.find("checkbox_container") != null);
        driver.tap("checkbox_container");
        driver.tap("next");
        Phone.join(ssid);
        driver.back();
        until(driver, "the connected camera", () -> driver.find("enter") != null || driver.find("Skip") != null);
        if (driver.find("enter") != null) {
            driver.tap("enter");
        }
        until(driver, "the first-use guide", () -> driver.find("Skip") != null);
        driver.tap("Skip");
        until(driver, "the live view's tip", () -> driver.find("OK") != null);
        driver.tap("OK");
    }
}
