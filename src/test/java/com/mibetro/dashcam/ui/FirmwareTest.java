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
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;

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

/** Firmware: the cloud's check, the download to the phone and its md5 check. */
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
        Intent intent = new Intent(app, DeviceUpgradeActivity.class);
        intent.putExtra(DeviceUpgradeActivity.EXTRA_DEVICE_ID, DashcamHost.V1_ID);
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

    private static String messageOf(android.app.Dialog dialog) {
        TextView message = dialog.findViewById(com.mibetro.midrive.base.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
