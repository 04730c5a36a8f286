package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Phone;

/** Live view of a v1 camera from its card: the stream address follows the RTSP channel the camera names. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
        MainActivity.connectKey = null;
        MainLoadPresenterImpl.streamUrl = "";
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void theCardsLiveViewPlaysTheRtspChannelTheCameraNames() throws Exception {
        Cameras.home(driver, phone, Cameras.V1, true);
        driver.tap("Live view");
        // the camera's tip on locked videos comes first
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.until(driver, "the stream", () -> driver.current() instanceof MainActivity && !MainLoadPresenterImpl.streamUrl.isEmpty());
        // the stand-in answers Camera.Preview.RTSP.av=1
        assertEquals("rtsp://" + ApiRequests.getHost() + "/liveRTSP/av1", MainLoadPresenterImpl.streamUrl);
    }
}
