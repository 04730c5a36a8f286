package com.mibetro.midrive.app.mine.prakmonitor;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.SmartMirrorApi;

/**
 * Parking-monitor clips: the account's list shows the cloud's clip by its event kind, and a clip
 * opens its detail; a clip that its mirror uploaded shows its cover and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkMonitorTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000071", "secret1");
        Accounts.logIn(server, user);
        SmartMirrorApi mirrors = server.api(SmartMirrorApi.class);
        JSONObject device = new JSONObject();
        device.put("deviceID", "MIRROR0071");
        device.put("userID", user.id);
        mirrors.devices.put("MIRROR0071", device);
        JSONObject clip = new JSONObject();
        clip.put("id", "PV71");
        clip.put("videoId", "V71");
        clip.put("deviceId", "MIRROR0071");
        clip.put("userId", user.id);
        clip.put("eventStatus", 1);
        clip.put("startTime", System.currentTimeMillis() - 3_600_000L);
        clip.put("endTime", System.currentTimeMillis() - 3_590_000L);
        clip.put("videoUrl", server.url("/media/monitor/PRK_20240104_220000.mp4"));
        mirrors.parkVideos.put("MIRROR0071", new CopyOnWriteArrayList<>(Collections.singletonList(clip)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAccountsClipIsListedAndOpensItsDetail() {
        String suspect = driver.app().getString(R.string.park_monitor_event_suspect);
        Accounts.open(driver, "Mine", driver.app().getString(R.string.park_monitor));
        Accounts.see(driver, suspect);

        View row = driver.find(suspect);
        while (row.getId() != R.id.content) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(driver.await(() -> driver.current() instanceof ParkMonitorDetailActivity
                && driver.texts().contains(suspect), 5000));
    }

    @Test
    public void aClipTheMirrorUploadedShowsItsCoverAndPlays() throws Exception {
        // the mirror on the account, as its QR code's scan binds it: it uploaded its clips
        server.api(SmartMirrorApi.class).bind("SM2A00000002", user.id, 14001001L);
        Accounts.open(driver, "Mine", driver.app().getString(R.string.park_monitor), driver.app().getString(R.string.park_monitor_event_abnormal));
        Accounts.see(driver, "video_play");
        assertTrue(driver.await(() -> ((ImageView) driver.find("video_play")).getDrawable() instanceof BitmapDrawable, 5000));
        driver.tap("video_play");
        assertTrue(driver.await(() -> driver.current() instanceof VideoPlayerActivity, 5000));
        assertTrue(driver.until(() -> server.calls.contains("/media/monitor/PRK_20240104_220000.mp4"), 5000));
    }
}
