package com.mibetro.electricscooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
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
import com.mibetro.midrive.base.util.NavigationUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import stub.cloud.CloudServer;

/**
 * The scooter plugin's host in tests until the app's own Application builds: the base application
 * (which loads the plugins from the manifest), a user signed in with a token of the cloud stand-in,
 * the config provider on the cloud stand-in, and a map manager that keeps GPS coordinates (the
 * app's AMap manager is not built yet). Also drives the main looper and follows started screens.
 */
public class ScooterHost extends BaseApplication {

    public static final long USER_ID = 5151L;
    static UserToken user;

    @Override
    public void onCreate() {
        // The plugin's process-wide singletons would keep an earlier test's Application and database.
        resetSingletons(
                "com.mibetro.electricscooter.ElectricScooterPlugin#sInstance",
                "com.mibetro.electricscooter.ElectricScooterHighPlugin#sInstance",
                "com.mibetro.electricscooter.ElectricScooter#sElectricScooterConfigModel",
                "com.mibetro.electricscooter.manager.DbManager#instance",
                "com.mibetro.electricscooter.manager.DbService#instance",
                "com.mibetro.electricscooter.manager.ElstActivityManager#instance",
                "com.mibetro.electricscooter.websocket.WebSocketManager#instance");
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

    private static void resetSingletons(String... classAndField) {
        for (String name : classAndField) {
            int dot = name.lastIndexOf('#');
            try {
                Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** Runs the main looper until done holds (answers arrive from other threads). */
    public static void runUntil(String what, BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            main.idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The looper's clock keeps pace with real time, so timeouts on other threads (downloads,
            // HTTP) measure what the answer really took.
            main.poll(10);
            main.idleFor(Duration.ofMillis(10));
        }
    }

    public static void runFor(long millis) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(millis));
    }

    /** The next screen that was started, created and shown. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
            return null;
        }

        @Override
        public PoiManager getPoiManager(Context context) {
            return null;
        }
    };
}
