package com.mibetro.smartmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.model.ParkMonitorVideo;
import com.mibetro.smartmirror.model.SmartMirroTripResponse;
import com.mibetro.smartmirror.model.WXJierenHistory;
import com.mibetro.smartmirror.navigation.NavigationHistoryService;
import com.mibetro.smartmirror.navigation.SetNavigationService;
import com.mibetro.smartmirror.network.service.DeleteTripService;
import com.mibetro.smartmirror.network.service.ParkMonitorVideoListService;
import com.mibetro.smartmirror.network.service.TripListService;
import com.mibetro.smartmirror.ota.OtaCheckService;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.ui.activity.map.CarLocationActivity;
import com.mibetro.smartmirror.ui.sim.QrCodeBinder;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.cloud.CloudServer;
import stub.cloud.SmartMirrorApi;

/**
 * The mirror's cloud jobs through the plugin's own services, in the app (TestMiDrive) against the
 * cloud stand-in: binding by QR code, trips, navigation, pick-up history, parking events, the
 * data plan's payment (which stays unpaid) and the firmware check; the car-location screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorCloudJobsTest {

    private static final String MIRROR = "SM2A00000002";

    private CloudServer server;
    private SmartMirrorApi mirrors;
    private final Application app = RuntimeEnvironment.getApplication();
    private BaseProjectActivity activity;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        mirrors = server.api(SmartMirrorApi.class);
        UserToken user = new UserToken();
        user.userID = 7L;
        user.userName = "user7";
        user.token = server.issueToken(7L);
        LoginManager.getInstance().saveUserToken(user);
        JSONObject config = new JSONObject(server.api(stub.cloud.CoreApi.class).config.toJSONString());
        Mai2Plugin.getInstance(app).parseConfigJson(config);
        activity = Robolectric.buildActivity(BaseProjectActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bind() {
        String code = "{\"action\":0,\"content\":{\"env\":\"user\",\"deviceid\":\"" + MIRROR + "\"}}";
        assertTrue(new QrCodeBinder(activity).handleQrCode(Mai2Plugin.getInstance(app), code, null));
        MirrorHotspotTest.await(() -> activity.isFinishing());
    }

    @Test
    public void scanningTheMirrorCodeBindsIt() {
        bind();
        DBDeviceDetail saved = DeviceRepository.getInstance(app).getDeviceDetail(MIRROR);
        assertNotNull(saved);
        assertEquals(Integer.valueOf(14001), saved.getModule());
        assertEquals(7L, mirrors.devices.get(MIRROR).getLongValue("userID"));
        assertEquals(1, Mai2Plugin.getInstance(app).getDevices().size());
    }

    @Test
    public void tripsArePagedAndDeleted() {
        bind();
        MirrorHotspotTest.Result<SmartMirroTripResponse> page = new MirrorHotspotTest.Result<>();
        new TripListService(app, page).getTripList(MIRROR, null);
        MirrorHotspotTest.await(() -> page.done);
        assertEquals(25, page.value.getCount());
        String newest = page.value.getList().get(0).getId();

        MirrorHotspotTest.Result<Boolean> deleted = new MirrorHotspotTest.Result<>();
        new DeleteTripService(app, deleted).deleteTrips(Collections.singletonList(newest));
        MirrorHotspotTest.await(() -> deleted.done);
        assertTrue(deleted.value);
        assertTrue(mirrors.trips.get(MIRROR).get(0).getBooleanValue("deleted"));
    }

    @Test
    public void aDestinationIsSentToTheMirrorAndPickUpsAreListed() {
        bind();
        MirrorHotspotTest.Result<Boolean> sent = new MirrorHotspotTest.Result<>();
        new SetNavigationService(app, sent).setNavigation(MIRROR, 39.9, 116.4, "Main Street 1", "Office");
        MirrorHotspotTest.Result<List<WXJierenHistory>> pickups = new MirrorHotspotTest.Result<>();
        new NavigationHistoryService(app, pickups).loadLatestHistory();
        MirrorHotspotTest.await(() -> sent.done && pickups.done);

        assertTrue(sent.value);
        assertEquals("Main Street 1", mirrors.navigations.get(0).getString("address"));
        assertEquals("Tiananmen Square", pickups.value.get(0).getAddress());
    }

    @Test
    public void parkingEventsAndTheNewFirmwareAreFetched() {
        bind();
        MirrorHotspotTest.Result<List<ParkMonitorVideo>> events = new MirrorHotspotTest.Result<>();
        new ParkMonitorVideoListService(app, events).loadLatestParkMonitorVideos(MIRROR);
        MirrorHotspotTest.Result<DBDeviceOtaInfo> ota = new MirrorHotspotTest.Result<>();
        new OtaCheckService(app, ota).checkNewRom(null, 14, 14001, MIRROR, SmartMirrorApi.SAMPLE_VERSION, "1");
        MirrorHotspotTest.await(() -> events.done && ota.done);

        assertEquals(1, events.value.size());
        assertTrue(ota.value.getNewVersion());
        assertEquals(SmartMirrorApi.FIRMWARE_VERSION, DeviceRepository.getInstance(app).getDeviceOtaInfo(MIRROR).getVersion());
    }

    @Test
    public void carLocationShowsTheReportedPositionAndItsParkingPhoto() {
        bind();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, CarLocationActivity.class)
                .putExtra("baseDeviceId", MIRROR).putExtra("basePlugin", Mai2Plugin.getInstance(app).getPlugin());
        CarLocationActivity screen = Robolectric.buildActivity(CarLocationActivity.class, intent).setup().get();
        // the marker view the map draws at the car's position, with the parking photo in it
        ImageView photo = ((View) ReflectionHelpers.getField(screen, "carMarkerView")).findViewById(R.id.car_pic);
        // the image loader hands out its bitmaps in batches 100 ms apart
        MirrorHotspotTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() instanceof BitmapDrawable;
        });

        Marker car = map(screen.findViewById(R.id.container)).markers.get(0);
        assertEquals("carlocation", car.getTitle());
        // the cloud's WGS-84 point, shifted by the map's GCJ-02 conversion (well under 0.01°)
        assertEquals(39.9087, car.getPosition().latitude, 0.01);
        assertEquals(116.3975, car.getPosition().longitude, 0.01);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(app.getString(R.string.sm_route_car_running),
                ((TextView) screen.findViewById(R.id.running_toast_info)).getText().toString());
        assertTrue(screen.findViewById(R.id.action_buttom).isEnabled());
    }

    private static AMap map(View view) {
        if (view instanceof MapView) {
            return ((MapView) view).getMap();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AMap map = map(((ViewGroup) view).getChildAt(i));
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    @Test
    public void aDataPlanPaymentStaysUnpaid() throws Exception {
        bind();
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("deviceId", MIRROR)
                .putExtra("url", server.url("/h5/smartmirror/h5MobileData"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(com.mibetro.midrive.base.R.id.web_view);
        Object bridge = shadowOf(web).getJavascriptInterface("MiDriveAppJs");

        bridge.getClass().getMethod("paymentToMidrive", String.class).invoke(bridge, "{\"orderId\":\"P100\",\"paymentType\":1}");
        MirrorHotspotTest.await(() -> server.calls.contains("/aplipayApi/v2/orderAlipay") && !page.isLoading());

        assertFalse("javascript:window.BridgeApi.paySuccess()".equals(shadowOf(web).getLastLoadedUrl()));
    }
}
