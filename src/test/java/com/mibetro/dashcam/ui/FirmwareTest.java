package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;
import stub.cloud.VersionApi;
import stub.device.CameraServer;

/** Firmware: the cloud's check, the download to the phone and its md5 check, the push to the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class FirmwareTest {

    private Application app;
    private CloudServer cloud;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        DashcamHost.onWifi();
        // the phone has room for the firmware (an unset StatFs reads as a full disk)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        DashcamHost.storeCamera(DashcamHost.V1_ID, 8, 8001);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The firmware screen as the device details open it, once the cloud has named a newer firmware. */
    private DeviceUpgradeActivity openWithNewerFirmware() {
        return openWithNewerFirmware(DashcamHost.V1_ID);
    }

    private DeviceUpgradeActivity openWithNewerFirmware(String deviceId) {
        Intent intent = new Intent(app, DeviceUpgradeActivity.class);
        intent.putExtra(DeviceUpgradeActivity.EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(DeviceUpgradeActivity.EXTRA_NAME, "Car camera");
        intent.putExtra(DeviceUpgradeActivity.EXTRA_VERSION, "1.0.8");
        DeviceUpgradeActivity screen = Robolectric.buildActivity(DeviceUpgradeActivity.class, intent).setup().get();
        TextView download = screen.findViewById(R.id.download);
        runUntil("the newer firmware offered", () -> download.getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.bottom_container).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void theNewerFirmwareIsDownloadedToThePhone() {
        DeviceUpgradeActivity screen = openWithNewerFirmware();
        assertTrue(((TextView) screen.findViewById(R.id.last_version)).getText().toString().contains("1.0.9"));
        screen.findViewById(R.id.download).performClick();
        runUntil("the download finished", () -> screen.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsRejected() {
        DeviceUpgradeActivity screen = openWithNewerFirmware();
        // the cloud now serves other bytes under the same version than the md5 it named
        cloud.api(VersionApi.class).publish(8, 8001, "1.0.9", "tampered image".getBytes(StandardCharsets.UTF_8), "Sharper night video");
        screen.findViewById(R.id.download).performClick();
        runUntil("the download error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(com.mibetro.midrive.base.R.string.download_err_alert).equals(messageOf(ShadowDialog.getLatestDialog())));
        assertFalse(screen.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void theDownloadedFirmwareIsPushedToTheCameraWhichChecksItsMd5() {
        CameraServer camera = CameraServer.start();
        try {
            DashcamHost.storeCamera(DashcamHost.V2_ID, 42, 42001);
            DeviceUpgradeActivity download = openWithNewerFirmware(DashcamHost.V2_ID);
            download.findViewById(R.id.download).performClick();
            runUntil("the download finished", () -> download.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
            String md5 = DeviceDbService.getInstance(app).loadDeviceOtaInfo(DashcamHost.V2_ID).getFileMd5();

            // on the camera's Wi-Fi, its live screen offers the firmware push
            DashcamHost.joinCameraWifi(DashcamHost.V2_ID);
            FWUpgradeActivity push = DashcamHost.open(FWUpgradeActivity.class, DashcamHost.V2_ID);
            push.findViewById(R.id.push).performClick();
            runUntil("the push confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
            runUntil("the push result", () -> app.getString(R.string.dc_device_ota_push_success).equals(titleOf(ShadowDialog.getLatestDialog())));
            assertEquals(Boolean.TRUE, camera.uploadResults.get(md5));
        } finally {
            camera.stop();
        }
    }

    private static String titleOf(android.app.Dialog dialog) {
        TextView title = dialog == null ? null : dialog.findViewById(com.mibetro.midrive.base.R.id.title);
        return title == null ? null : title.getText().toString();
    }

    private static String messageOf(android.app.Dialog dialog) {
        TextView message = dialog.findViewById(com.mibetro.midrive.base.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
