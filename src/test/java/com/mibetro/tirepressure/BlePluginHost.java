package com.mibetro.tirepressure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.route.IConfigProvide;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import stub.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Host for the BLE plugins' job tests until the app's own Application builds: a BaseApplication
 * (which loads the plugins from the manifest as the app does) with a signed-in user whose token
 * the cloud stand-in issued, and the config provider pointing at the cloud stand-in. Also drives
 * the main looper and follows started screens.
 */
public class BlePluginHost extends BaseApplication {

    public static final long USER_ID = 4242L;
    static UserToken user;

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

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> warehouse(String name) throws Exception {
        Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
        field.setAccessible(true);
        return (Map<Object, Object>) field.get(null);
    }

    /** The device the last finished bind handed to the app (MiDrive opens its car picker with it). */
    public static com.mibetro.midrive.base.service.PlatformDevice toggled;

    @Override
    public void onDeviceToggle(com.mibetro.midrive.base.service.PlatformDevice device, boolean fromHome) {
        toggled = device;
    }

    @Override
    public UserToken getCurrentUser() {
        return user;
    }

    /** Signs a user in with a token the cloud stand-in knows. */
    public static void signIn(CloudServer cloud) {
        user = new UserToken();
        user.setUserID(USER_ID);
        user.setToken(cloud.issueToken(USER_ID));
    }

    /** Clears the plugins' process-wide singletons, which would keep an earlier test's Application. */
    public static void resetSingletons(String... classAndField) {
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

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Runs the main looper, advancing its clock in steps, until done holds (cloud answers arrive from other threads). */
    public static void runUntil(String what, BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            main.idle();
            destroyFinished();
            if (done.getAsBoolean()) {
                return;
            }
            main.poll(5);
            main.idleFor(Duration.ofMillis(100));
        }
    }

    /** Advances the main looper's clock by the given time. */
    public static void runFor(long millis) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(millis));
        destroyFinished();
    }

    /** Screens that finished are destroyed, as the system would. */
    private static void destroyFinished() {
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    /** Creates and shows a screen for the intent. */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The next screen that was started, created and shown. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** Forgets the screens of the test that ended. */
    public static void reset() {
        screens.clear();
        toggled = null;
    }

    /** The cloud stand-in as the app's config provider. */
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
}
