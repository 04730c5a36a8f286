package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.MaiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/** Binding a v1 camera over its Wi-Fi, from "add device": the owner's answer on the camera decides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class BindTest {

    static final String BSSID = "aa:bb:cc:dd:a0:01";

    private Application app;
    private CloudServer cloud;
    private CameraServer camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        camera = CameraServer.start();
        camera.menu.put("ApkBranchId", "8001001"); // the camera reports its model: MaiDashCam 8/8001
        MainActivity.connectKey = null;
        ApiRequests.cachedKey = null;
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    /** Add device → step one → (the user joins the camera's Wi-Fi in the settings) → the approval screen. */
    private BindActivity startBinding() {
        MaiDashCam.getInstance(app).addDevice(app);
        // the router runs its interceptors on its own threads before it opens the screen
        runUntil("step one", () -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent stepOneIntent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("add device opened nothing", stepOneIntent);
        assertEquals(StepOneActivity.class.getName(), stepOneIntent.getComponent().getClassName());
        ActivityController<StepOneActivity> stepOne = Robolectric.buildActivity(StepOneActivity.class, stepOneIntent).setup();
        StepOneActivity screen = stepOne.get();
        assertEquals(false, screen.findViewById(R.id.next).isEnabled());
        screen.findViewById(R.id.checkbox_container).performClick();
        screen.findViewById(R.id.next).performClick();
        DashcamHost.runFor(100);
        // the phone's Wi-Fi settings were opened; the user joins the camera's access point and comes back
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, Shadows.shadowOf(screen).getNextStartedActivity().getAction());
        DashcamHost.joinCameraWifi(BSSID);
        Shadows.shadowOf(((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSSID("\"70mai_d01_a001\"");
        stepOne.pause().resume();
        DashcamHost.runFor(3100);
        return DashcamHost.follow(BindActivity.class);
    }

    private static String status(BindActivity screen) {
        return ((TextView) screen.findViewById(R.id.status_info)).getText().toString();
    }

    @Test
    public void approvedOnTheCameraANewCameraGoesOnToTheFirstUseGuide() {
        BindActivity screen = startBinding();
        runUntil("the connected state", () -> screen.findViewById(R.id.enter).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.dc_guide_bind_connect_success), status(screen));
        assertEquals(camera.connectKey, MainActivity.connectKey);
        screen.findViewById(R.id.enter).performClick();
        // the camera says it runs for the first time (ApkGetFirstRunFlag=TRUE): the guide comes first
        DeviceGuideWelcomeActivity welcome = DashcamHost.follow(DeviceGuideWelcomeActivity.class);
        assertNotNull(welcome);
    }

    @Test
    public void refusedOnTheCameraTheBindingIsShownAsDenied() {
        camera.ownerApproves = false;
        BindActivity screen = startBinding();
        runUntil("the denied state", () -> screen.findViewById(R.id.btn_container).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.dc_guide_bind_auth_deny), status(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status_warn).getVisibility());
        assertEquals(null, DeviceDbService.getInstance(app).loadDevice(BSSID));
    }

    @Test
    public void nobodyAnsweringOnTheCameraTimesOutAfter30Seconds() {
        camera.ownerApproves = null; // the camera keeps asking its owner (702)
        BindActivity screen = startBinding();
        DashcamHost.runFor(10_000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_container).getVisibility());
        DashcamHost.runFor(21_000);
        runUntil("the timed-out state", () -> screen.findViewById(R.id.btn_container).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.dc_guide_bind_auth_timeout), status(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.status_warn).getVisibility());
        assertEquals(null, DeviceDbService.getInstance(app).loadDevice(BSSID));
    }
}
