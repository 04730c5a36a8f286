package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.bind.ConectErrorActivity;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.OfflineDeviceApi;
import stub.host.Phone;

/**
 * Binding a v1 camera over its Wi-Fi, from "Add device": the owner's answer on the camera decides;
 * once bound, the camera is on the cloud and its card on the Devices tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
        MainActivity.connectKey = null;
        Cameras.signIn(driver, phone);
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** Add device → the camera group's guide → its Wi-Fi step, which opens the phone's settings. */
    private void openWifiStep() {
        driver.start(new Intent(driver.app(), com.mibetro.midrive.app.maintab.MainActivity.class));
        com.mibetro.midrive.app.account.Accounts.notNow(driver);
        driver.tap("iv_nav_add_device");
        assertTrue(driver.await(() -> driver.find("Cameras with a screen") != null, 5000));
        driver.tap("Cameras with a screen");
        assertTrue(driver.await(() -> driver.find("checkbox_container") != null, 5000));
        assertFalse(driver.find("next").isEnabled());
        driver.tap("checkbox_container");
        driver.tap("next");
    }

    /** The Wi-Fi step → the camera's Wi-Fi joined in the phone's settings → the approval screen. */
    private BindActivity startBinding() {
        openWifiStep();
        Phone.join("70mai_d01_a001");
        driver.back();
        driver.advance(3000);
        assertTrue(driver.current() instanceof BindActivity);
        return (BindActivity) driver.current();
    }

    /** The Wi-Fi step left without joining: the error screen. */
    private void errorScreen() {
        openWifiStep();
        driver.back(); // out of the settings without joining
        driver.advance(3000);
        assertTrue(driver.current() instanceof ConectErrorActivity);
    }

    @Test
    public void theErrorScreenStillWatchesTheWifiAfterTheUserLeftAndCameBack() {
        errorScreen();
        // the user joins the camera's network in the settings, gone there on their own
        driver.inSettings(() -> Phone.join("70mai_d01_a001"));
        driver.advance(3000);
        assertTrue(driver.current() instanceof BindActivity);
    }

    @Test
    public void aStoredCameraJoinedFromTheErrorScreenOpensUnderItsOwnId() throws Exception {
        // the 4G camera, its id other than its Wi-Fi's address, already on the Devices tab
        Cameras.home(driver, phone, Cameras.V2, false);
        errorScreen();
        driver.inSettings(() -> Phone.join("70mai_M500_56EF"));
        driver.advance(3000);
        assertTrue(driver.current() instanceof MainActivity);
        assertEquals(Cameras.V2, driver.current().getIntent().getStringExtra("deviceId"));
    }

    private String status() {
        return ((TextView) driver.find("status_info")).getText().toString();
    }

    @Test
    public void approvedOnTheCameraTheCameraIsBoundAndShownOnTheDevicesTab() {
        startBinding();
        Cameras.until(driver, "the connected state", () -> driver.find("enter") != null);
        assertEquals(driver.app().getString(R.string.dc_guide_bind_connect_success), status());
        assertEquals(phone.camera.connectKey, MainActivity.connectKey);
        // a new camera offers its first-use guide, which the user skips for the live view
        driver.tap("enter");
        driver.tap("Skip");
        Cameras.until(driver, "the live view's tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        driver.back();
        driver.tap("Confirm");
        Cameras.until(driver, "the card", () -> driver.find("Dash Cam-a001") != null);
        assertTrue(phone.cloud.api(OfflineDeviceApi.class).devices.containsKey(Cameras.V1));
    }

    @Test
    public void refusedOnTheCameraTheBindingIsShownAsDenied() {
        phone.camera.ownerApproves = false;
        startBinding();
        Cameras.until(driver, "the failed state", () -> driver.find("btn_container") != null);
        assertEquals(driver.app().getString(R.string.dc_guide_bind_auth_deny), status());
        assertTrue(driver.find("status_warn") != null);
    }

    @Test
    public void nobodyAnsweringOnTheCameraTimesOutAfter30Seconds() {
        phone.camera.ownerApproves = null; // the camera keeps asking its owner (702)
        startBinding();
        driver.advance(10_000);
        assertTrue(driver.find("progress_container") != null);
        driver.advance(21_000);
        Cameras.until(driver, "the failed state", () -> driver.find("btn_container") != null);
        assertEquals(driver.app().getString(R.string.dc_guide_bind_auth_timeout), status());
        assertEquals(null, driver.find("status_warn"));
    }
}
