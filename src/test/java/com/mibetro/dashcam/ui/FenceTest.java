package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.dashcam.ui.activity.fence.EditFenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stub.cloud.CloudServer;
import stub.cloud.DashcamApi;

/** The geofence of a 4G camera: created on the map, radius kept within 1–300 m, saved on the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class FenceTest {

    private Application app;
    private CloudServer cloud;
    private DeviceFenceActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // the home card opens the geofence screen of a camera that has none yet
        Intent intent = new Intent(app, DeviceFenceActivity.class);
        intent.putExtra("extra_deviceId", DashcamHost.V2_ID);
        screen = Robolectric.buildActivity(DeviceFenceActivity.class, intent).setup().get();
        DashcamHost.runFor(100);
        screen.findViewById(R.id.create_tv).performClick();
        runUntil("the edit screen", () -> edit() != null && edit().getView() != null);
        DashcamHost.runFor(100);
    }

    private EditFenceFragment edit() {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditFenceFragment) {
                return (EditFenceFragment) f;
            }
        }
        return null;
    }

    private View find(int id) {
        return edit().getView().findViewById(id);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private int radiusShown() {
        String text = ((TextView) find(R.id.text1)).getText().toString();
        return Integer.parseInt(text.replaceAll("\\D+", ""));
    }

    @Test
    public void theRadiusStaysBetween1And300Metres() {
        SeekBar seek = (SeekBar) find(R.id.seek);
        assertTrue("radius controls wait for a place", !seek.isEnabled());
        DashcamHost.lastMap.tap(31.2, 121.5, "Office");
        assertTrue(seek.isEnabled());
        assertEquals(1, radiusShown());

        find(R.id.down).performClick();
        assertEquals(1, radiusShown());
        seek.setProgress(0);
        assertEquals(1, radiusShown());

        seek.setProgress(100);
        assertEquals(300, radiusShown());
        find(R.id.up).performClick();
        assertEquals(300, radiusShown());

        find(R.id.down).performClick();
        assertEquals(275, radiusShown());
    }

    @Test
    public void aNewFenceIsSavedOnTheCloudWithItsPlaceAndRadius() {
        DashcamHost.lastMap.tap(31.2, 121.5, "Office");
        ((SeekBar) find(R.id.seek)).setProgress(50);
        find(R.id.title_bar_next).performClick();
        DashcamApi api = cloud.api(DashcamApi.class);
        runUntil("the fence on the cloud", () -> api.fences.containsKey(DashcamHost.V2_ID));
        JSONObject saved = api.fences.get(DashcamHost.V2_ID);
        assertEquals(150, saved.getIntValue("radius"));
        assertEquals(31.2, saved.getDoubleValue("coordinatesLat"), 1e-9);
        // back on the fence screen, which now shows it
        runUntil("the fence shown", () -> screen.findViewById(R.id.edit_container) != null
                && screen.findViewById(R.id.edit_container).getVisibility() == View.VISIBLE);
    }
}
