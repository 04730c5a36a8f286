package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.travel.map.WheelPathDetailsActivity;
import com.mibetro.midrive.app.mine.travel.map.WheelPathRouteAnimateActivity;
import com.mibetro.midrive.app.service.ScreenRecordService;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.TripApi;

/**
 * A trip of the list opened on the map with its track from the cloud, its animated replay, and
 * its deletion from the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TripMapTest {
    private static final long T = 1_700_000_000_000L;
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000073", "secret1");
        Accounts.logIn(server, user);
        JSONObject trip = new JSONObject();
        trip.put("id", "trip-1");
        trip.put("deviceId", "DC0001");
        trip.put("deviceType", 8);
        trip.put("deviceModule", 8001);
        trip.put("deviceCategory", 1);
        trip.put("startTimestamp", T);
        trip.put("endTimestamp", T + 1800_000L);
        trip.put("tripDistance", 12000.0);
        trip.put("maxSpeed", 20.0);
        JSONArray points = new JSONArray();
        for (int i = 0; i < 3; i++) {
            points.add(new Object[]{116.30 + i * 0.01, 39.90 + i * 0.01, T / 1000 + i * 600, 10 + i});
        }
        trip.put("points", points);
        server.api(TripApi.class).tripsOf(user.id).add(trip);
    }

    @After
    public void tearDown() {
        server.stop();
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
    public void aTripOpensOnTheMapAndReplays() {
        driver.start(Accounts.intent(driver, WheelPathActivity.class));
        assertTrue(driver.await(() -> driver.find("00:30:00") != null, 5000));
        driver.tap("00:30:00");
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathDetailsActivity, 5000));
        // the track from the cloud is drawn and the replay offered
        assertTrue(driver.await(() -> driver.find("iv_start_animation") != null, 5000));
        assertEquals(3, trackPoints(driver.current().getWindow().getDecorView()));

        // the replay binds the screen recorder, as the system would start it
        ScreenRecordService recorder = Robolectric.setupService(ScreenRecordService.class);
        shadowOf(driver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(driver.app(), ScreenRecordService.class), recorder.onBind(null));
        driver.tap("iv_start_animation");
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathRouteAnimateActivity, 5000));
        assertTrue(driver.await(() -> trackPoints(driver.current().getWindow().getDecorView()) > 0, 5000));
    }

    @Test
    public void aTripDeletedFromItsDetailsIsGoneFromTheCloud() {
        driver.start(Accounts.intent(driver, WheelPathActivity.class));
        assertTrue(driver.await(() -> driver.find("00:30:00") != null, 5000));
        driver.tap("00:30:00");
        assertTrue(driver.await(() -> driver.find("iv_more") != null, 5000));

        // the more button's menu offers delete, which asks before it deletes
        driver.tap("iv_more");
        PopupWindow menu = shadowOf(driver.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv).performClick();
        driver.settle();
        driver.tap("Confirm");

        assertTrue(driver.await(() -> server.api(TripApi.class).tripsOf(user.id).isEmpty(), 5000));
        assertTrue(driver.await(() -> driver.current() instanceof WheelPathActivity, 5000));
    }
}
