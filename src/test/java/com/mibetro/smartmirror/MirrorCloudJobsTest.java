package com.mibetro.smartmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.smartmirror.ui.activity.RecordLiveVideoActivity;
import com.mibetro.smartmirror.ui.activity.SmartMirrorTripListActivity;
import com.mibetro.smartmirror.ui.activity.SmartMirrorUpgradeActivity;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.ui.activity.map.CarLocationActivity;
import com.mibetro.smartmirror.ui.activity.WXJieRenHistoryActivity;
import com.mibetro.smartmirror.ui.activity.park.ParkMonitorActivity;
import com.mibetro.smartmirror.ui.activity.park.ParkMonitorDetailActivity;
import com.mibetro.smartmirror.ui.activity.park.ParkVideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import stub.cloud.AccountApi;
import stub.cloud.SmartMirrorApi;
import stub.host.Phone;

/**
 * The mirror's jobs in the app, signed in, on the phone with its stand-ins, as a user goes: the
 * mirror bound by scanning its QR code from the device selector, then its home card (find the car)
 * and its device page (parking events played, firmware).
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorCloudJobsTest {

    /** The code the mirror SM2A00000002 shows: a link whose data is the bind payload. */
    static final String QR = "http://qr.midrive/bind?data=%7B%22action%22%3A0%2C%22deviceType%22%3A%2214%22%2C%22deviceModel%22%3A%2214001%22"
            + "%2C%22content%22%3A%7B%22env%22%3A%22user%22%2C%22deviceid%22%3A%22SM2A00000002%22%7D%7D";
    static final String MIRROR = "SM2A00000002";

    private final AppDriver driver = new AppDriver();
    private Phone phone;
    private SmartMirrorApi mirrors;
    private AccountApi.User user;

    @Before
    public void setUp() {
        phone = Phone.start();
        mirrors = phone.cloud.api(SmartMirrorApi.class);
        user = Accounts.user(phone.cloud, "13800000026", null);
        Accounts.ready(driver);
        Accounts.logIn(phone.cloud, user);
    }

    @After
    public void tearDown() throws Exception {
        // every screen closed, so nothing of this test runs on
        for (Activity screen; (screen = driver.current()) != null; driver.settle()) {
            screen.finish();
        }
        phone.stop();
    }

    private void home() {
        driver.launch();
        driver.until(() -> phone.cloud.calls.contains("/baseServiceApi/V2/getTs"), 5000);
        driver.advance(2000);
        assertTrue(driver.until(() -> driver.find("user_now") != null, 5000));
        Accounts.startNow(driver);
        assertTrue(driver.until(() -> driver.find("iv_nav_add_device") != null, 10000));
    }

    /** The Devices tab with the mirror's card (bound as the scan below binds it). */
    private void bound() throws Exception {
        mirrors.bind(MIRROR, user.id, 14001001L);
        home();
        assertTrue(driver.until(() -> driver.find("case1") != null, 10000));
    }

    @Test
    public void scanningTheMirrorCodeBindsIt() {
        Phone.showQrCode(QR);
        home();
        driver.tap("iv_nav_scan_qrcode");
        // bound: the car picker follows, and back on the Devices tab the mirror's card
        assertTrue(driver.until(() -> driver.find("Add car") != null, 10000));
        assertEquals(user.id, mirrors.devices.get(MIRROR).getLongValue("userID"));
        driver.back();
        assertTrue(driver.until(() -> driver.find("case1") != null, 10000));
    }

    @Test
    public void aSimCodeOfAnotherSimOpensTheNotOfficialSimPage() throws Exception {
        Phone.showQrCode("http://qr.midrive/sim?data=" + Uri.encode("{\"action\":2,\"deviceType\":\"14\",\"deviceModel\":\"14001\","
                + "\"content\":{\"deviceid\":\"" + MIRROR + "\",\"imsi\":\"460019999000\"}}"));
        bound();
        driver.tap("iv_nav_scan_qrcode");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 10000));
        assertEquals(phone.cloud.url("/h5/smartmirror/h5MobileAuthNonOffical"), driver.current().getIntent().getStringExtra("url"));
    }

    /** The front camera held by another app: the camera service refuses to open it. */
    @Implements(Camera.class)
    public static class ShadowBusyFrontCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = ShadowBusyFrontCamera.class)
    public void aFrontCameraBusyInAnotherAppIsToldOfOnTheLiveVideoScreen() throws Exception {
        bound();
        driver.tap("unlimit_package_container");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        driver.js("MiDriveAppJs.selectAuthLiveVideo('live')");
        assertTrue(driver.until(() -> driver.current() instanceof RecordLiveVideoActivity, 5000));
        assertTrue(driver.toasts().contains(driver.app().getString(R.string.sm_cant_opencamera)));
        // start records nothing without the camera, and exit leaves the screen
        driver.tap("recorde_start");
        driver.tap("exit");
        assertTrue(driver.until(() -> !(driver.current() instanceof RecordLiveVideoActivity), 5000));
    }

    private void liveVideoScreen() throws Exception {
        bound();
        driver.tap("unlimit_package_container");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        driver.js("MiDriveAppJs.selectAuthLiveVideo('live')");
        assertTrue(driver.until(() -> driver.current() instanceof RecordLiveVideoActivity, 5000));
        driver.tap("recorde_start");
        assertTrue(driver.find("recorde_reset") != null);
    }

    @Test
    public void theResetButtonStopsTheTakeForANewOne() throws Exception {
        liveVideoScreen();
        // reset takes touches a second into the take
        driver.advance(1000);
        driver.tap("recorde_reset");
        assertTrue(driver.current() instanceof RecordLiveVideoActivity);
        assertTrue(driver.find("recorde_start") != null);
    }

    /** A take with no valid data: the recorder has begun its file, and its stop fails, as Android's does. */
    @Implements(MediaRecorder.class)
    public static class ShadowStopFailingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            super.start();
            try {
                Files.write(Paths.get(getOutputPath()), new byte[] {0, 0, 0, 24});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = ShadowStopFailingMediaRecorder.class)
    public void aTakeWhoseStopFailsHandsNoVideoToThePage() throws Exception {
        liveVideoScreen();
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 10000));
        WebView web = driver.current().findViewById(com.mibetro.midrive.base.R.id.web_view);
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("setVideoBase64Val"));
    }

    /** The media server fails a second into the take and tells the recorder's error listener. */
    @Implements(MediaRecorder.class)
    public static class ShadowErrorMediaRecorder extends ShadowStopFailingMediaRecorder {
        @RealObject
        private MediaRecorder recorder;

        @Implementation
        protected void start() {
            super.start();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getErrorListener() != null) {
                    getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
                }
            }, 1000);
        }
    }

    @Test
    @Config(shadows = ShadowErrorMediaRecorder.class)
    public void aRecorderErrorEndsTheTakeForANewOne() throws Exception {
        liveVideoScreen();
        // past the countdown's end the screen still offers a new take
        driver.advance(8000);
        assertTrue(driver.current() instanceof RecordLiveVideoActivity);
        assertTrue(driver.find("recorde_start") != null);
    }

    /** The mirror's trip list, opened from its trip page. */
    private void tripList() throws Exception {
        bound();
        driver.tap("trip_container");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        driver.js("MiDriveAppJs.isEnableShareAndTirpList(3)");
        driver.tap("title_bar_more");
        assertTrue(driver.until(() -> driver.current() instanceof SmartMirrorTripListActivity && driver.find("title_bar_more") != null, 5000));
    }

    @Test
    public void theTripListLoadsTheMirrorsTripsAgainWhenThePhoneIsTurned() throws Exception {
        tripList();
        driver.rotate();
        // the edit button comes back once the list holds the mirror's trips, in one list
        assertTrue(driver.until(() -> driver.find("title_bar_more") != null, 5000));
        assertEquals(1, ((ViewGroup) driver.current().findViewById(R.id.trip_content)).getChildCount());
    }

    @Test
    public void theTripPickedAfterTheShownOneIsDeletedIsShownNext() throws Exception {
        tripList();
        // the trip shown, first in the list, is deleted; the next one is picked
        driver.tap("title_bar_more");
        driver.tap("content");
        driver.tap("trip_delete");
        driver.tap("btn_right");
        assertTrue(driver.until(() -> mirrors.trips.get(MIRROR).get(0).getBooleanValue("deleted"), 5000));
        driver.tap("content");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        assertEquals(MIRROR + "-T1", driver.js("MiDriveAppJs.getTripId()"));
    }

    @Test
    public void findCarShowsTheReportedPosition() throws Exception {
        bound();
        driver.tap("case1");
        assertTrue(driver.current() instanceof CarLocationActivity);
        assertTrue(driver.shows(driver.app().getString(R.string.sm_route_car_running)));
        assertTrue(driver.find("action_buttom").isEnabled());
    }

    private int rows(int list) {
        RecyclerView view = driver.current().findViewById(list);
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    /** The device page, once its own firmware check has rebound the rows (a tap before that finds no row under it). */
    private void devicePage() throws Exception {
        bound();
        driver.tap("ivDeviceDetails");
        assertTrue(driver.until(() -> driver.find("notify") != null, 10000));
    }

    @Test
    public void theDevicePageListsTheParkingEventsAndPlaysOne() throws Exception {
        devicePage();
        driver.tap(driver.app().getString(R.string.sm_park_monitor));
        assertTrue(driver.until(() -> driver.current() instanceof ParkMonitorActivity && rows(R.id.recyclerView) == 2, 10000));
        driver.tap("content");
        assertTrue(driver.until(() -> driver.current() instanceof ParkMonitorDetailActivity, 5000));
        assertTrue(driver.shows("Smart Mirror 2-0002"));
        // the clip the mirror uploaded: its cover from the cloud, and its video in the player
        assertTrue(driver.until(() -> driver.find("video_play") instanceof ImageView
                && ((ImageView) driver.find("video_play")).getDrawable() instanceof BitmapDrawable, 5000));
        driver.tap("video_play");
        assertTrue(driver.until(() -> driver.current() instanceof ParkVideoPlayActivity, 5000));
        assertTrue(driver.until(() -> phone.cloud.calls.contains("/media/monitor/PRK_20240104_220000.mp4"), 5000));
        // turned, the screen keeps one player
        driver.rotate();
        assertEquals(1, ((ViewGroup) driver.current().findViewById(R.id.video_player)).getChildCount());
    }

    @Test
    public void aSearchedPlaceAndAFriendsPlaceFromThePickUpHistoryAreSentToTheMirror() throws Exception {
        bound();
        // first a place searched on the navigation card
        driver.tap("case2");
        driver.tap("search_layout");
        driver.type("search_editText", "park");
        driver.tap("btn_search");
        assertTrue(driver.shows("Beihai Park"));
        driver.tap("Jingshan Park");
        driver.tap("send_location");
        assertTrue(driver.until(() -> mirrors.navigations.size() == 1, 5000));
        assertEquals("Jingshan Park", mirrors.navigations.get(0).getString("destCoordinatesPoi"));
        driver.back();
        driver.back();
        driver.back();
        driver.tap("case3");
        driver.tap("title_bar_more");
        assertTrue(driver.until(() -> driver.current() instanceof WXJieRenHistoryActivity && rows(R.id.recyclerview) == 2, 5000));
        driver.tap("send");
        assertTrue(driver.until(() -> mirrors.navigations.size() == 2, 5000));
        assertEquals("Tiananmen Square", mirrors.navigations.get(1).getString("destCoordinatesPoi"));
    }

    @Test
    public void theDataPlanPaymentStaysUnpaid() throws Exception {
        bound();
        driver.tap("unlimit_package_container");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        driver.js("MiDriveAppJs.paymentToMidrive('{\"orderId\":\"P100\",\"paymentType\":1}')");
        assertTrue(driver.until(() -> phone.cloud.calls.contains("/aplipayApi/v2/orderAlipay"), 5000));
        driver.advance(1000);
        WebView web = driver.current().findViewById(com.mibetro.midrive.base.R.id.web_view);
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("paySuccess"));
    }

    @Test
    public void theDataPlanPageGetsTheTokenAndAPageOfAnotherHostDoesNot() throws Exception {
        bound();
        driver.tap("unlimit_package_container");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        WebView web = driver.current().findViewById(com.mibetro.midrive.base.R.id.web_view);
        assertTrue(driver.until(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        assertEquals(Long.valueOf(user.id), phone.cloud.tokens.get(driver.js("MiDriveAppJs.getUserToken()")));
        // a link on the page leads to another host
        web.loadUrl("https://pages.example/promo");
        assertNull(driver.js("MiDriveAppJs.getUserToken()"));
        assertEquals(0, driver.js("MiDriveAppJs.performHttpRequest('{\"url\":\"" + phone.cloud.url("/h5/h5protocol") + "\"}')"));
    }

    @Test
    public void myTripsListTheMirrorsTripsAndOpenOne() throws Exception {
        bound();
        driver.tap("tab_mine");
        driver.tap("My trips");
        driver.tap("tvTitle");
        driver.tap(driver.app().getString(com.mibetro.midrive.app.R.string.smart_vehicle_mounted));
        assertTrue(driver.until(() -> driver.find("tvKiloMetre") != null, 5000));
        driver.tap("tvKiloMetre");
        assertTrue(driver.until(() -> driver.current() instanceof WebViewActivity, 5000));
        assertTrue(driver.current().getIntent().getStringExtra("tripId").startsWith(MIRROR + "-T"));
    }

    @Test
    public void theNewFirmwareIsDownloadedAndSentToTheMirror() throws Exception {
        devicePage();
        driver.tap(driver.app().getString(R.string.fw_version));
        assertTrue(driver.until(() -> driver.current() instanceof SmartMirrorUpgradeActivity, 5000));
        assertTrue(driver.shows(SmartMirrorApi.FIRMWARE_VERSION));
        driver.tap("btn");
        driver.tap("Continue");
        assertTrue(driver.until(() -> driver.find(driver.app().getString(R.string.push_now)) != null, 15000));
        // off the mirror's hotspot: the user connects, joining it in the phone's settings
        driver.tap("btn");
        driver.tap(driver.app().getString(R.string.go_connect));
        Phone.join("MAIOS-0002");
        assertTrue(driver.until(() -> phone.hotspot.uploads.size() == 1, 20000));
    }
}
