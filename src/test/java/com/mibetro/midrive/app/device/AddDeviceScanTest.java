package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.ble.DashcamBlePeer;

/**
 * Adding a device: the plugin screen scans for Bluetooth devices a plugin recognises, lists a
 * dash cam in reach in its scanner row, and a tap on it hands the device to that plugin's
 * pairing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScanTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void aDashcamInReachIsListedAndHandedToItsPlugin() {
        Accounts.ready(driver);
        DashcamBlePeer camera = new DashcamBlePeer("C4:7F:51:00:56:EF", "dashcam-56ef", "C4:7F:51:00:56:F0", "BHSENS_56EF");
        camera.start();

        PluginSelecterActivity activity = (PluginSelecterActivity) driver.start(Accounts.intent(driver, PluginSelecterActivity.class));
        driver.settle();

        RecyclerView found = activity.getScanner().findViewById(R.id.recyclerview);
        assertEquals(1, found.getAdapter().getItemCount());
        TextView name = found.getChildAt(0).findViewById(R.id.name);
        assertEquals("BHSENS0056EF", name.getText().toString());

        found.getChildAt(0).performClick();
        Intent pairing = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity", pairing.getComponent().getClassName());
        assertEquals(camera.getMac(), pairing.getStringExtra("ble_device_mac"));
        assertEquals(42, pairing.getIntExtra("ble_device_type", 0));
    }
}
