package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/** The settings screen of a v1 camera: a choice goes to the camera and the row shows what the camera keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class SettingsTest {

    private Application app;
    private CloudServer cloud;
    private CameraServer camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        camera = CameraServer.start();
        MainActivity.connectKey = null;
        ApiRequests.cachedKey = null;
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    private DeviceSettingActivity openV1Settings() {
        DashcamHost.storeCamera(DashcamHost.V1_ID, 8, 8001);
        DashcamHost.joinCameraWifi(DashcamHost.V1_ID);
        return DashcamHost.open(DeviceSettingActivity.class, DashcamHost.V1_ID);
    }

    /** The row whose title is the given string, once the camera's menu has arrived. */
    private RecyclerView.ViewHolder rowTitled(RecyclerView list, int title) {
        String wanted = app.getString(title);
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        StringBuilder seen = new StringBuilder();
        try {
        runUntil("the row " + wanted, () -> {
            seen.setLength(0);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = DashcamHost.row(list, i);
                TextView name = holder == null ? null : holder.itemView.findViewById(R.id.name);
                TextView value = holder == null ? null : holder.itemView.findViewById(R.id.value);
                if (name != null) {
                    seen.append(name.getText()).append('=').append(value == null ? null : value.getText()).append("; ");
                }
                if (name != null && wanted.contentEquals(name.getText()) && value.getText().length() > 0) {
                    found[0] = holder;
                    return true;
                }
            }
            return false;
        });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + seen);
        }
        return found[0];
    }

    private static String valueOf(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.value)).getText().toString();
    }

    /** Picks the entry at index in the open choice dialog. */
    private static void choose(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no choice dialog", dialog);
        RecyclerView choices = dialog.findViewById(R.id.list);
        DashcamHost.row(choices, index).itemView.performClick();
    }

    @Test
    public void aChoiceIsSentToTheCameraAndTheRowShowsIt() {
        DeviceSettingActivity screen = openV1Settings();
        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView.ViewHolder gsensor = rowTitled(list, R.string.dc_gsensor_title);
        String[] names = app.getResources().getStringArray(R.array.gsensor_names);
        String[] values = app.getResources().getStringArray(R.array.gsensor_values);
        assertEquals(names[java.util.Arrays.asList(values).indexOf("MIDDLE")], valueOf(gsensor));

        gsensor.itemView.performClick();
        int high = java.util.Arrays.asList(values).indexOf("HIGH");
        choose(high);
        runUntil("the camera's new value", () -> "HIGH".equals(camera.menu.get("GSensor")));
        runUntil("the row's new value", () -> names[high].equals(valueOf(rowTitled(list, R.string.dc_gsensor_title))));
        DashcamHost.awaitToast(app.getString(R.string.modify_success));
    }

    @Test
    public void aSettingTheCameraRefusesIsShownAsRefusedAndKeepsItsValue() {
        DeviceSettingActivity screen = openV1Settings();
        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView.ViewHolder gsensor = rowTitled(list, R.string.dc_gsensor_title);
        String before = valueOf(gsensor);
        camera.menu.remove("GSensor"); // this camera no longer takes the setting: it answers 709

        gsensor.itemView.performClick();
        String[] values = app.getResources().getStringArray(R.array.gsensor_values);
        choose(java.util.Arrays.asList(values).indexOf("HIGH"));
        DashcamHost.awaitToast(app.getString(R.string.modify_fail));
        assertEquals(before, valueOf(rowTitled(list, R.string.dc_gsensor_title)));
    }

    @Test
    public void aV2CameraTakesAChoiceThroughItsJsonMenu() {
        DashcamHost.storeCamera(DashcamHost.V2_ID, 16, 16001);
        DashcamHost.joinCameraWifi(DashcamHost.V2_ID);
        DeviceSettingActivity screen = DashcamHost.open(DeviceSettingActivity.class, DashcamHost.V2_ID);
        RecyclerView list = screen.findViewById(R.id.list);
        String[] names = app.getResources().getStringArray(R.array.dc_hisi_level_names);
        String[] values = app.getResources().getStringArray(R.array.dc_hisi_level_values);
        RecyclerView.ViewHolder gsensor = rowTitled(list, R.string.dc_gsensor_title);
        assertEquals(names[java.util.Arrays.asList(values).indexOf(camera.hisiMenu.getString("collision_level"))], valueOf(gsensor));

        gsensor.itemView.performClick();
        choose(0);
        runUntil("the camera's new value", () -> values[0].equals(camera.hisiMenu.getString("collision_level")));
        runUntil("the row's new value", () -> names[0].equals(valueOf(rowTitled(list, R.string.dc_gsensor_title))));
    }
}
