package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibetro.dashcam.download.sync.GpsTrackDownloader;
import com.mibetro.dashcam.download.sync.SyncListener;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.service.DatabaseService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/**
 * GPS-track sync: the camera's track files, one in the first unversioned form and one in the
 * "$V02" form, are downloaded, cut into drives and stored as the app's trips.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackSyncTest {

    private static final String CAMERA = "DC0000000000B002";
    private static final long USER = 6262L;
    /** The downloader holds its listener weakly: the test keeps it, as the screen that starts a sync does. */
    private SyncListener listener;
    private final AppDriver driver = new AppDriver();
    private CloudServer cloud;
    private CameraServer camera;

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        camera = CameraServer.start();
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void bothTrackFormatsBecomeTrips() {
        Application app = driver.app();
        DBDevice device = new DBDevice();
        device.setDeviceId(CAMERA);
        device.setType(26);
        device.setModule(26001);
        device.setChannel(26001001L);
        device.setUserId(USER);
        DeviceDbService.getInstance(app).saveDevice(device);
        boolean[] done = new boolean[1];
        GpsTrackDownloader.getInstance().start(listener = new SyncListener() {
            @Override
            public void onStart() {
                done[0] = true;
            }

            @Override
            public void onProgressUpdate(int progress, long speed) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        }, "MAIHisiDashCam2", CAMERA, USER);
        assertTrue("the sync did not finish", driver.await(() -> done[0], 10_000));

        List<DBGpsInfo> trips = new ArrayList<>(DatabaseService.getInstance(app).queryUnuploadedGpsInfo(USER));
        trips.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
        assertEquals(2, trips.size());
        for (DBGpsInfo trip : trips) {
            // 100 steps of 15 m north at 54 km/h
            assertEquals(1500, trip.getDistance(), 20);
            assertEquals(54, trip.getMaxSpeed(), 0.5);
            assertEquals(100_000, trip.getEndTime() - trip.getStartTime(), 1000);
            assertEquals(CAMERA, trip.getDeviceId());
        }
        assertEquals("", trips.get(0).getPathVersion());
        assertEquals("$V02", trips.get(1).getPathVersion());
    }

    @Test
    public void aCameraWithoutTracksHasNoNewData() {
        for (File track : new File(camera.root, "mnt/sd/gps").listFiles()) {
            track.delete();
        }
        DBDevice device = new DBDevice();
        device.setDeviceId(CAMERA);
        DeviceDbService.getInstance(driver.app()).saveDevice(device);
        boolean[] done = new boolean[1];
        GpsTrackDownloader.getInstance().start(listener = new SyncListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgressUpdate(int progress, long speed) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        }, "MAIHisiDashCam2", CAMERA, USER);
        assertTrue("the sync did not end with no new data", driver.await(() -> done[0], 10_000));
        assertFalse(GpsTrackDownloader.getInstance().isRunning());
    }
}
