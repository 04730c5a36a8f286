package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.DMapView;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.route.IConfigProvide;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.cloud.CloudServer;

/**
 * The dashcam plug-in's host in tests until the app's own Application builds: the base application
 * (which loads the dashcam plug-ins from the manifest), a user signed in on the cloud stand-in, the
 * config provider on the cloud stand-in and a map manager that keeps GPS coordinates. Also stores a
 * bound camera, puts the phone on its Wi-Fi, drives the main looper and follows started screens.
 */
public class DashcamHost extends BaseApplication {

    public static final long USER_ID = 6262L;
    /** A v1 camera (MaiDashCam, 8/8001) and a v2 one (MaiHisiDashCam2's pair is looked up by the tests). */
    public static final String V1_ID = "DC0000000000A001";
    public static final String V2_ID = "DC0000000000B002";
    static UserToken user;
    /** The last map a screen asked for (a new one each time, as the map manager makes them). */
    public static FakeMap lastMap;

    /** Static state of the plug-in kept between tests (singletons holding an earlier Application). */
    private static final String[] SINGLETONS = {
            "com.mibetro.dashcam.download.DashCamManager", "com.mibetro.dashcam.download.DeviceDbService",
            "com.mibetro.dashcam.download.EdogStatusPoller", "com.mibetro.dashcam.download.BackgroundChecker",
            "com.mibetro.dashcam.download.DeviceKeepAlive", "com.mibetro.dashcam.download.EdogStatusRepository",
            "com.mibetro.dashcam.download.WheelPathSync", "com.mibetro.dashcam.download.BleScanner2",
            "com.mibetro.dashcam.download.sync.GpsTrackDownloader", "com.mibetro.dashcam.ble.DeviceSessionFactory",
            "com.mibetro.dashcam.util.PresenterFactory", "com.mibetro.dashcam.ui.download.RecordService",
            "com.mibetro.midrive.base.ui.view.ToastHelper",
            "com.mibetro.dashcam.MaiDashCam", "com.mibetro.dashcam.MaiDashCam1s", "com.mibetro.dashcam.MJDashCam",
            "com.mibetro.dashcam.MJDashCam1s", "com.mibetro.dashcam.MJMirrorDashCam", "com.mibetro.dashcam.MaiHisiDashCam",
            "com.mibetro.dashcam.MaiHisiDashCam2", "com.mibetro.dashcam.MaiHisiMirrorDashCam",
            "com.mibetro.dashcam.MaiDashCamLowCostDown", "com.mibetro.dashcam.MaiStreamMediaDashCam",
            "com.mibetro.dashcam.Mai4KHisDashCam", "com.mibetro.dashcam.Mai16HisDashCam", "com.mibetro.dashcam.Mai1300HisDashCam",
            "com.mibetro.dashcam.Mai2800HisiDashCam", "com.mibetro.dashcam.Mai2400HisiDashCam", "com.mibetro.dashcam.Mai2401HisiDashCam",
            "com.mibetro.dashcam.Mai2500HisiDashCamInland", "com.mibetro.dashcam.Mai2500HisiDashCam",
            "com.mibetro.dashcam.Mai1500HisiDashCam", "com.mibetro.dashcam.Mai1500HisiDashCamIntl", "com.mibetro.dashcam.Mai2200HisiDashCam",
    };

    static {
        resetSingletons();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.alibaba.android.arouter.launcher.ARouter.init(this);
        try {
            RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, CloudConfig.class, "/test/config", "test", null, -1, Integer.MIN_VALUE);
            warehouse("providersIndex").put(IConfigProvide.class.getName(), meta);
            warehouse("routes").put("/test/config", meta);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nulls the static instances of the plug-in's singletons (call before the Application is made). */
    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // a model this tree does not build
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> warehouse(String name) throws Exception {
        Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
        field.setAccessible(true);
        return (Map<Object, Object>) field.get(null);
    }

    @Override
    public UserToken getCurrentUser() {
        return user;
    }

    @Override
    public IMapManager getMapManager() {
        return GPS_MAP;
    }

    public static void signIn(CloudServer cloud) {
        user = new UserToken();
        user.setUserID(USER_ID);
        user.setToken(cloud.issueToken(USER_ID));
    }

    /** A camera bound to the signed-in user, as the cloud's device list stores it. */
    public static DBDevice storeCamera(String deviceId, int type, int module) {
        DBDevice device = new DBDevice();
        device.setDeviceId(deviceId);
        device.setType(type);
        device.setModule(module);
        device.setChannel(module * 1000L + 1);
        device.setNickName("Car camera");
        device.setUserId(USER_ID);
        device.setSsid("MAI-" + deviceId.substring(deviceId.length() - 4));
        device.setWifiMac(deviceId);
        device.setBindTime(1700000000000L);
        return DeviceDbService.getInstance(RuntimeEnvironment.getApplication()).saveDevice(device);
    }

    /** The phone on the camera's access point (BaseDeviceActivity compares the BSSID with the device id). */
    public static void joinCameraWifi(String bssid) {
        onWifi();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setBSSID(bssid);
        Shadows.shadowOf(info).setSSID("\"MAI-" + bssid.substring(bssid.length() - 4) + "\"");
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    /** The phone's active network is a Wi-Fi one (not mobile data). */
    public static void onWifi() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities wifiOnly = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifiOnly).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifiOnly);
    }

    /** Runs the main looper, advancing its clock, until done holds (answers arrive from other threads). */
    public static void runUntil(String what, BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            main.idle();
            if (done.getAsBoolean()) {
                return;
            }
            main.poll(5);
            main.idleFor(Duration.ofMillis(100));
        }
    }

    public static void runFor(long millis) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(millis));
    }

    /** Runs the looper until ToastHelper has shown this message. */
    public static void awaitToast(String message) {
        runUntil("the message \"" + message + "\"", () -> message.equals(lastToast()));
    }

    /** The text of the last toast shown (ToastHelper's own view or a plain one). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        android.widget.TextView text = toast.getView().findViewById(com.mibetro.midrive.base.R.id.tv_message);
        return text.getText().toString();
    }

    /** The next screen that was started, created and shown. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A screen of a bound camera, opened as the home card opens it. */
    public static <T extends Activity> T open(Class<T> type, String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("deviceId", deviceId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays a list out so that its rows exist. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static class CloudConfig implements IConfigProvide {
        @Override
        public Observable<MaiCommonResult<SocketAccessInfo>> fetchSocketAccess(String param) {
            return Observable.empty();
        }

        @Override
        public String getServerAddress() {
            return CloudServer.HOST;
        }

        @Override
        public String getBaseUrl() {
            return CloudServer.HOST;
        }

        @Override
        public int getTimeoutMillis() {
            return 10_000;
        }

        @Override
        public void init(Context context) {
        }
    }

    private static final IMapManager GPS_MAP = new IMapManager() {
        private Location keep(double latitude, double longitude) {
            Location location = new Location("gps");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }

        @Override
        public Location fromGpsToAmap(Context context, double latitude, double longitude) {
            return keep(latitude, longitude);
        }

        @Override
        public Location fromGpsToBDmap(Context context, double latitude, double longitude) {
            return keep(latitude, longitude);
        }

        @Override
        public LocationManager2 getLocationManager(Context context) {
            return null;
        }

        @Override
        public GeocodeManager getGeocodeManager(Context context) {
            return null;
        }

        @Override
        public MapView2 getMapView(Context context, int getBundle) {
            return null;
        }

        @Override
        public MapView2 getRouteMapView(Context context) {
            return null;
        }

        @Override
        public DMapView getDMapView(Context context) {
            lastMap = new FakeMap();
            return lastMap;
        }

        @Override
        public PoiManager getPoiManager(Context context) {
            return null;
        }
    };

    /**
     * A map for the screens that embed one (the AMap view of the app's maps part is not built
     * yet): it reports itself ready once shown and keeps the markers it was given.
     */
    public static class FakeMap extends DMapView {
        public final java.util.List<double[]> markers = new java.util.ArrayList<>();
        public int mode;

        @Override
        public void createView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
            container.addView(new android.widget.FrameLayout(container.getContext()));
            container.post(() -> {
                if (updateListener != null) {
                    updateListener.onUpdate();
                }
            });
        }

        @Override
        public void moveCamera(double latitude, double longitude) {
        }

        @Override
        public void setIcons(android.widget.ImageView startImg, android.widget.ImageView endImg) {
        }

        @Override
        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void addMarker(double latitude, double longitude, int resId, String tag, int width, int height, int anchorX, int anchorY) {
            markers.add(new double[]{latitude, longitude, resId});
        }

        @Override
        public void addOverlay(double latitude, double longitude, View view, boolean isFallback) {
        }

        @Override
        public void clearMarkers() {
            markers.clear();
        }

        @Override
        public void startTracking() {
        }

        @Override
        public void stopTracking() {
        }

        @Override
        public void reload() {
        }

        /** The user taps the map at this place. */
        public void tap(double latitude, double longitude, String title) {
            com.mibetro.midrive.base.map.model.MapOptions options = new com.mibetro.midrive.base.map.model.MapOptions();
            options.setTitle(title);
            options.setSubtitle(title);
            addressCallback.onAddressResult(latitude, longitude, options);
        }
    }
}
