package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.device.QRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.DashcamApi;
import stub.cloud.OfflineDeviceApi;
import stub.device.ble.BlePeers;
import stub.host.Phone;

/**
 * Binding the 4G camera over Bluetooth: found by its group's guide in "Add device" or by its QR
 * code, paired once the cloud answers its challenge (which binds it to the account), then reached
 * on its Wi-Fi; a camera with a turning lens, found by its own group's guide.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBindTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;
    private AccountApi.User user;

    @Before
    public void setUp() {
        phone = Phone.start();
        user = Cameras.signIn(driver, phone);
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void aCameraInReachIsPairedBoundOnTheCloudAndJoinedOnItsWifi() throws Exception {
        Cameras.pairOverBle(driver, "Cameras without a screen", "BHSENS0056EF");
        assertEquals(driver.app().getString(R.string.dc_ble_guide_bind_connect_success), driver.texts().get(1));
        DBDevice stored = DeviceDbService.getInstance(driver.app()).loadDevice(Cameras.V2);
        assertEquals(BlePeers.dashcam.getMac(), stored.getBtMac());
        JSONObject bound = phone.cloud.api(OfflineDeviceApi.class).devices.get(Cameras.V2);
        assertEquals(user.id, bound.getLongValue("userId"));
        assertEquals(42001, bound.getIntValue("module"));

        // then the camera's Wi-Fi, which the pairing switched on
        driver.tap("enter");
        Cameras.until(driver, "the Wi-Fi step", () -> driver.find("checkbox_container") != null);
        driver.tap("checkbox_container");
        driver.tap("next");
        Phone.join("70mai_M500_56EF");
        driver.back();
        Cameras.until(driver, "the first-use guide", () -> driver.find("Skip") != null);
        driver.tap("Skip");
        Cameras.until(driver, "the live view", () -> driver.current() instanceof MainActivity);
        assertEquals(DashcamApi.btAesKey(Cameras.V2), stored.getBtAesKey());
    }

    @Test
    public void theBindCodeOnTheCameraOpensItsPairing() {
        String data = "{\"action\":100,\"deviceType\":\"42\",\"deviceModel\":\"42001\",\"channel\":\"42001001\","
                + "\"content\":{\"mac\":\"" + BlePeers.dashcam.getMac() + "\",\"env\":\"user\"}}";
        Phone.showQrCode("https://example.com/bind?data=" + Uri.encode(data));
        driver.start(new Intent(driver.app(), com.mibetro.midrive.app.maintab.MainActivity.class));
        com.mibetro.midrive.app.account.Accounts.notNow(driver);
        driver.tap("iv_nav_scan_qrcode");
        Cameras.until(driver, "the pairing", () -> driver.current() instanceof BleBindActivity);
        assertEquals(BlePeers.dashcam.getMac(), driver.current().getIntent().getStringExtra(BleBindActivity.BLE_DEVICE_MAC_KEY));
        assertTrue(driver.find("status_info") != null);
    }

    @Test
    public void aCameraWithATurningLensIsFoundByItsGroupsGuideAndPaired() {
        Cameras.pairOverBle(driver, "Cameras with a turning lens", "BHSENS00789A");
        assertEquals(47001, phone.cloud.api(OfflineDeviceApi.class).devices.get(BlePeers.turningLens.deviceId).getIntValue("module"));
        driver.back();
        Cameras.until(driver, "its card", () -> driver.find("Dash Cam 2200 4G-789b") != null);
    }
}
