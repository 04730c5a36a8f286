package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.cellularnet.P2PMonitorActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.cloud.CloudServer;
import stub.cloud.DashcamApi;
import stub.device.ble.DashcamBlePeer;

/**
 * A 4G camera (Mai1500HisiDashCam): remote live view stops at the P2P licence refusal and says so;
 * over Bluetooth the SIM activation and the network diagnosis read its 4G module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class CellularTest {

    private Application app;
    private CloudServer cloud;
    private DashcamApi api;
    private DBDevice camera;

    @Before
    public void setUp() {
        DashcamHost.resetSingletons(); // no camera database or BLE session of an earlier test (its sub-devices)
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        api = cloud.api(DashcamApi.class);
        camera = DashcamHost.storeCamera(DashcamHost.V2_ID, 42, 42001);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void remoteLiveViewStopsAtTheLicenceRefusalAndShowsTheFailure() {
        api.plugins.put(DashcamHost.V2_ID, new com.alibaba.fastjson.JSONObject()); // the 4G plug-in is active
        Intent intent = new Intent(app, P2PMonitorActivity.class).putExtra(P2PMonitorActivity.DEVICE_ID_EXTRA, DashcamHost.V2_ID);
        P2PMonitorActivity screen = Robolectric.buildActivity(P2PMonitorActivity.class, intent).setup().get();
        runUntil("the connection failure", () -> screen.findViewById(R.id.retry) != null
                && screen.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.dc_4g_p2p_connect_error, app.getString(R.string.dc_net_diagnosis)),
                ((TextView) screen.findViewById(R.id.state_info)).getText().toString());
    }

    /** The camera's BLE side in range, and the camera stored with its Bluetooth address. */
    private DashcamBlePeer cameraInRange() {
        DashcamBlePeer peer = new DashcamBlePeer("C4:7F:51:00:B0:02", DashcamHost.V2_ID, DashcamHost.V2_ID, camera.getSsid());
        peer.start();
        camera.setBtMac(peer.getMac());
        DeviceDbService.getInstance(app).saveDevice(camera);
        return peer;
    }

    @Test
    public void simActivationTurnsTheCamerasWifiOffReadsItsModuleAndActivatesItOnTheCloud() {
        DashcamBlePeer peer = cameraInRange();
        Intent intent = new Intent(app, ActivePluginActivity.class).putExtra(ActivePluginActivity.EXTRA_DEVICE_ID, DashcamHost.V2_ID);
        ActivePluginActivity screen = Robolectric.buildActivity(ActivePluginActivity.class, intent).setup().get();
        screen.findViewById(R.id.next).performClick();

        runUntil("the activation", () -> api.plugins.containsKey(DashcamHost.V2_ID));
        runUntil("the next step", () -> screen.findViewById(R.id.next).getVisibility() == View.VISIBLE);
        assertFalse(peer.wifiOn);
        assertEquals(peer.pluginId, api.plugins.get(DashcamHost.V2_ID).getString("pluginDeviceId"));
    }

    @Test
    public void diagnosisOfAnActivatedCameraWhoseModuleIsOnlineReportsTheNetworkWorks() {
        cameraInRange();
        api.plugins.put(DashcamHost.V2_ID, new com.alibaba.fastjson.JSONObject());
        Intent intent = new Intent(app, DiagnosisActivity.class).putExtra(DiagnosisActivity.DEVICE_ID_KEY, DashcamHost.V2_ID);
        DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class, intent).setup().get();
        screen.findViewById(R.id.checkbox_container).performClick();
        screen.findViewById(R.id.next).performClick();

        String works = app.getString(R.string.dc_diagnosis_net_success);
        runUntil("the diagnosis", () -> screen.findViewById(R.id.status_info) != null
                && works.equals(((TextView) screen.findViewById(R.id.status_info)).getText().toString()));
        assertTrue(cloud.calls.contains("/dashcamApi/activateCheck"));
    }
}
