package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.TimelineRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/** Timeline playback of a v2 camera: the camera's clips laid out by recording time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class TimelineTest {

    private CloudServer cloud;
    private CameraServer camera;

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        camera = CameraServer.start();
        MainActivity.connectKey = null;
        ApiRequests.cachedKey = null;
        DashcamHost.storeCamera(DashcamHost.V2_ID, 42, 42001); // Mai1500HisiDashCam, which has the timeline
        DashcamHost.joinCameraWifi(DashcamHost.V2_ID);
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void theTimelineListsTheClipsByTime() {
        DeviceAlbumActivity album = DashcamHost.open(DeviceAlbumActivity.class, DashcamHost.V2_ID);
        TimelineRecyclerView times = album.findViewById(R.id.rv_record_time);
        runUntil("the day's clips", () -> times.getData() != null && !times.getData().isEmpty());
        SimpleDateFormat hm = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        List<String> parts = new ArrayList<>();
        for (TimePart part : times.getData()) {
            parts.add(hm.format(part.getStartTime()) + "-" + hm.format(part.getEndTime()).substring(9) + " " + part.getType());
        }
        // a time-lapse minute at 30 fps covers half an hour; the front clips of 10:10 and 10:11
        // join, and the event clip follows them
        assertEquals("[20240105 09:00-09:30 5, 20240105 10:10-10:12 4, 20240105 10:12-10:13 1]", parts.toString());
    }
}
