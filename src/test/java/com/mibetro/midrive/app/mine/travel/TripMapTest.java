package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.mine.travel.map.ScreenRecordManager;
import com.mibetro.midrive.app.mine.travel.map.WheelPathDetailsActivity;
import com.mibetro.midrive.app.mine.travel.map.WheelPathRouteAnimateActivity;
import com.mibetro.midrive.app.service.LocalMediaService;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.TripApi;
import stub.host.Phone;

/**
 * A trip of the list opened on the map with its track from the cloud, its animated replay saved as
 * a video (three times, then shown in the local gallery), the device it names, and its deletion from
 * the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TripMapTest {
    private static final long T = 1_700_000_000_000L;
    private Phone phone;
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        phone = Phone.start();
        server = phone.cloud;
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000073", "secret1");
        Accounts.logIn(server, user);
    }

    /** Mine, My trips, then the trip of ten minutes. */
    private void openTrip() {
        // a camera with its own mobile data, bound to the account, uploaded its last two trips
        server.api(TripApi.class).uploadedBy("BHSENS0056EF", user.id, server);
        Accounts.open(driver, "Mine", driver.app().getString(R.string.usercenter_wheel_path), "00:10:00");
        Accounts.see(driver, "iv_more");
    }

    @After
    public void tearDown() throws InterruptedException {
        phone.stop();
    }

    /** The points of the lines drawn on the screen's map. */
    private static int trackPoints(View view) {
        if (view instanceof TextureMapView) {
            int points = 0;
            for (Overlay overlay : ((TextureMapView) view).getMap().overlays) {
                points += overlay instanceof Polyline ? ((Polyline) overlay).getPoints().size() : 0;
            }
            return points;
        }
        int points = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            points += trackPoints(((ViewGroup) view).getChildAt(i));
        }
        return points;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTripOpensOnTheMapAndItsReplayIsSavedAsAVideo() {
        openTrip();
        assertTrue(driver.current() instanceof WheelPathDetailsActivity);
        // the track from the cloud is drawn and the replay offered
        assertTrue(driver.await(() -> driver.find("iv_start_animation") != null, 5000));
        assertEquals(11, trackPoints(driver.current().getWindow().getDecorView()));

        driver.tap("iv_start_animation");
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathRouteAnimateActivity, 5000));
        assertTrue(driver.await(() -> trackPoints(driver.current().getWindow().getDecorView()) > 0, 5000));

        // its start button replays the trip: the trip's figures give way to the live mileage
        driver.tap("iv_start");
        Accounts.see(driver, "tv_time_mileage");
        assertNull(driver.find("tv_mileage"));

        // "Save and share" during the replay: the user allows the screen capture, the replay starts
        // over and is recorded for 15 s and saved in the local gallery, and its Share hands the video on
        driver.tap(driver.app().getString(R.string.wheel_path_save_share));
        driver.advance(16_000);
        Accounts.see(driver, driver.app().getString(R.string.wheel_path_video_have_save));
        File video = new File(ScreenRecordManager.getOutputPath());
        assertTrue(driver.await(() -> LocalMediaService.getInstance(driver.app()).loadLocalMediaItem(video.getName()) != null, 5000));
        assertTrue(video.length() > 0);
        driver.outside();
        driver.tap(driver.app().getString(R.string.wheel_path_go_share));
        assertEquals(Arrays.asList(Intent.ACTION_CHOOSER), driver.outside());

        // saved twice more: the local gallery lists the three videos and draws each tile once its thumbnail's
        // decode, run by two or more threads at once, is over (the error image: no frame is decoded here)
        for (int i = 0; i < 2; i++) {
            // once the replay is over, as a user waits for it: the trip's figures are back
            assertTrue(driver.await(() -> driver.current().findViewById(R.id.rl_time_speed).getVisibility() == View.GONE, 20_000));
            Accounts.see(driver, "tv_mileage");
            driver.tap(driver.app().getString(R.string.wheel_path_save_share));
            driver.advance(16_000);
            Accounts.see(driver, driver.app().getString(R.string.wheel_path_go_share));
            driver.tap(driver.app().getString(R.string.wheel_path_go_share));
        }
        // the screen's return button leaves it
        driver.tap("iv_return");
        driver.back();
        driver.back();
        driver.tap(driver.app().getString(R.string.usercenter_locale_gallery));
        assertTrue(driver.await(() -> driver.current() instanceof LocalGalleryActivity, 5000));
        assertTrue(driver.await(() -> {
            List<ImageView> tiles = new ArrayList<>();
            tiles(driver.current().getWindow().getDecorView(), tiles);
            return tiles.size() == 3 && tiles.stream().allMatch(tile -> tile.getDrawable() != null);
        }, 10_000));
    }

    /** The gallery's thumbnails shown. */
    private static void tiles(View view, List<ImageView> tiles) {
        if (view.getId() == R.id.image && view.isShown()) {
            tiles.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tiles(((ViewGroup) view).getChildAt(i), tiles);
        }
    }

    @Test
    public void aDashcamsTripIsNamedForTheDashcam() {
        // the 4G camera paired from "Add device": the cloud binds it, and it uploads its trips
        Accounts.open(driver, "iv_nav_add_device", "BHSENS0056EF");
        Accounts.see(driver, "enter");
        driver.back();
        Accounts.see(driver, "Mine");
        driver.tap("Mine");
        driver.tap(driver.app().getString(R.string.usercenter_wheel_path));
        Accounts.see(driver, "00:10:00");
        driver.tap("00:10:00");
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathDetailsActivity, 5000));
        assertTrue(driver.shows(driver.app().getString(com.mibetro.dashcam.R.string.dc_70mai_novatek_1500_plugin_name)));
    }

    @Test
    public void aTripDeletedFromItsDetailsIsGoneFromTheCloud() {
        openTrip();

        // the more button's menu offers delete, which asks before it deletes
        driver.tap("iv_more");
        PopupWindow menu = shadowOf(driver.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv).performClick();
        driver.settle();
        driver.tap("Confirm");

        assertTrue(driver.await(() -> server.api(TripApi.class).tripsOf(user.id).size() == 1, 5000));
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathActivity, 5000));
        // the list, refreshed, keeps the other trip only
        assertTrue(driver.await(() -> {
            driver.advance(250);
            return driver.find("00:10:00") == null && driver.find("00:20:00") != null;
        }, 20_000));
    }

    /** The camera's trip of the given length in minutes, as the cloud keeps it. */
    private JSONObject tripOf(int minutes) {
        server.api(TripApi.class).uploadedBy("BHSENS0056EF", user.id, server);
        for (JSONObject trip : server.api(TripApi.class).tripsOf(user.id)) {
            if (trip.getLongValue("endTimestamp") - trip.getLongValue("startTimestamp") == minutes * 60_000L) {
                return trip;
            }
        }
        throw new AssertionError("no trip of " + minutes + " min");
    }

    @Test
    public void aTripOfSixHoursIsDrawnWithTheTrackOfBothItsWindows() {
        // the ten-minute trip made six hours long: the map asks for its first five hours, then the
        // last hour, each a page of 500 points at a time; 600 points in the first, 550 in the last
        JSONObject trip = tripOf(10);
        long start = trip.getLongValue("startTimestamp") - 7 * 3_600_000L;
        trip.put("startTimestamp", start);
        trip.put("endTimestamp", start + 6 * 3_600_000L);
        JSONArray points = new JSONArray();
        for (int i = 0; i < 1150; i++) {
            long ts = start / 1000 + (i < 600 ? 1 + i * 10L : 5 * 3600 + 1 + (i - 600) * 5L);
            points.add(new Object[]{116.30 + i * 0.0002, 39.90 + i * 0.0001, ts, 30});
        }
        trip.put("points", points);
        Accounts.open(driver, "Mine", driver.app().getString(R.string.usercenter_wheel_path), "06:00:00");
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathDetailsActivity
                && driver.find("iv_start_animation") != null, 5000));
        assertEquals(1150, trackPoints(driver.current().getWindow().getDecorView()));
    }

    @Test
    public void aTripThatEndsWhenItStartsShowsNoAverageSpeed() {
        JSONObject trip = tripOf(20);
        trip.put("endTimestamp", trip.getLongValue("startTimestamp"));
        Accounts.open(driver, "Mine", driver.app().getString(R.string.usercenter_wheel_path));
        Accounts.see(driver, "00:00:00");
        assertTrue(driver.shows(String.format(driver.app().getString(R.string.wheel_path_format_speed), 0)));
        assertTrue(driver.texts().toString(), driver.texts().stream().noneMatch(t -> t.contains(String.valueOf(Integer.MAX_VALUE))));
    }
}
