package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.device.QRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.DashcamApi;
import stub.device.ble.DashcamBlePeer;

/**
 * Binding a 4G dash cam over Bluetooth, in the app: its QR code opens the pairing screen, and the
 * pairing (the camera's challenge answered by the cloud) stores the camera with its keys.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBindTest {

    private static final String MAC = "C4:7F:51:00:56:EF";
    private final AppDriver driver = new AppDriver();
    private CloudServer cloud;
    private AccountApi.User user;

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(cloud, "13800000071", "secret1");
        Accounts.logIn(cloud, user);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theBindCodeOfABluetoothCameraOpensItsPairing() {
        BluetoothAdapter.getDefaultAdapter().enable();
        QRCodeActivity scanner = (QRCodeActivity) driver.start(Accounts.intent(driver, QRCodeActivity.class));
        String data = "{\"action\":100,\"deviceType\":\"42\",\"deviceModel\":\"42001\",\"channel\":\"42001001\","
                + "\"content\":{\"mac\":\"" + MAC + "\",\"env\":\"user\"}}";

        scanner.onScanResult("https://example.com/bind?data=" + Uri.encode(data));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pairing = shadowOf(driver.app()).getNextStartedActivity();
        assertEquals(BleBindActivity.class.getName(), pairing.getComponent().getClassName());
        assertEquals(MAC, pairing.getStringExtra(BleBindActivity.BLE_DEVICE_MAC_KEY));
        assertEquals(42001, pairing.getIntExtra(BleBindActivity.BLE_DEVICE_MODEL_KEY, 0));
        assertEquals(42001001L, pairing.getLongExtra(BleBindActivity.BLE_DEVICE_CHANNEL_KEY, 0));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void theCameraIsPairedWithTheCloudsAnswerAndStoredWithItsKeys() throws Exception {
        DashcamBlePeer camera = new DashcamBlePeer(MAC, "dashcam-56ef", "C4:7F:51:00:56:F0", "BHSENS_56EF");
        camera.start();
        Intent intent = Accounts.intent(driver, BleBindActivity.class)
                .putExtra("plugin", "Mai1500HisiDashCam")
                .putExtra(BleBindActivity.BLE_DEVICE_TYPE_KEY, 42)
                .putExtra(BleBindActivity.BLE_DEVICE_MODEL_KEY, 42001)
                .putExtra(BleBindActivity.BLE_DEVICE_CHANNEL_KEY, 42001001L)
                .putExtra(BleBindActivity.BLE_DEVICE_MAC_KEY, MAC);
        BleBindActivity screen = (BleBindActivity) driver.start(intent);

        assertTrue("not paired", driver.await(() -> screen.findViewById(R.id.enter).getVisibility() == View.VISIBLE, 10_000));
        assertEquals(screen.getString(R.string.dc_ble_guide_bind_connect_success),
                ((TextView) screen.findViewById(R.id.status_info)).getText().toString());
        assertTrue(cloud.calls.contains("/offlineDeviceApi/V3/challengeAuth"));
        DBDevice stored = DeviceDbService.getInstance(driver.app()).loadDevice("dashcam-56ef");
        assertEquals(DashcamApi.btAesKey("dashcam-56ef"), stored.getBtAesKey());
        assertEquals(MAC, stored.getBtMac());
        assertEquals("c4:7f:51:00:56:f0", stored.getWifiMac());
        assertEquals(Long.valueOf(user.id), stored.getUserId());
    }
}
