package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/** Live preview of a v1 camera: the stream address follows the RTSP channel the camera names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class LivePreviewTest {

    private CloudServer cloud;
    private CameraServer camera;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        camera = CameraServer.start();
        camera.menu.put("ApkGetFirstRunFlag", "FALSE");
        MainActivity.connectKey = null;
        ApiRequests.cachedKey = null;
        MainLoadPresenterImpl.streamUrl = "";
        // the user has ticked "don't show again" on the recording-lock tip
        PreferenceUtils.putPreference(app, "com.mibetro.dashcam.device.lock.tip", true);
        DashcamHost.storeCamera(DashcamHost.V1_ID, 8, 8001);
        DashcamHost.joinCameraWifi(DashcamHost.V1_ID);
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void theStreamIsTheRtspChannelTheCameraNames() {
        DashcamHost.open(MainActivity.class, DashcamHost.V1_ID);
        runUntil("the stream address", () -> !MainLoadPresenterImpl.streamUrl.isEmpty());
        // the stand-in answers Camera.Preview.RTSP.av=1
        assertEquals("rtsp://" + ApiRequests.getHost() + "/liveRTSP/av1", MainLoadPresenterImpl.streamUrl);
    }
}
