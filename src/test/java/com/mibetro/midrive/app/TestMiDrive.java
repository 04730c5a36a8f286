package com.mibetro.midrive.app;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The app's Application in the tests (robolectric.properties): MiDrive itself, plus what a new
 * process gives a real app. Robolectric keeps one class loader for many tests, so the app's
 * process-wide singletons (several refuse a second init) would outlive the test's Application;
 * each test's app clears them before it starts, as a new process starts without them, and its end
 * waits for the background start that sets them up.
 */
public class TestMiDrive extends MiDrive {

    /**
     * Classes whose static self-typed fields are process singletons, and Class#field for other
     * process state (a map or list is emptied). Add yours.
     */
    private static final String[] SINGLETONS = {
            "com.mibetro.midrive.app.service.AppConfigManager",
            "com.mibetro.midrive.app.account.AccountBridge",
            "com.mibetro.midrive.app.service.LoginManager",
            "com.mibetro.midrive.app.service.DatabaseService",
            "com.mibetro.midrive.app.service.DataRepository",
            "com.mibetro.midrive.app.service.LocalMediaService",
            "com.mibetro.midrive.base.service.HttpService",
            "com.mibetro.midrive.base.service.DeviceIdentityProvider",
            "com.mibetro.midrive.base.service.AppWifiManager", "com.mibetro.midrive.base.service.NetService",
            "com.mibetro.midrive.base.service.ImageLoader", "com.mibetro.midrive.base.service.ImageLoaderManager",
            "com.mibetro.midrive.base.service.VolleyImageLoader", "com.meldenix.socket.SocketManager",
            "com.umeng.message.PushAgent", "com.umeng.socialize.UMShareAPI",
            "xyz.doikki.videoplayer.player.VideoViewManager", "xyz.doikki.videoplayer.player.VideoViewManager#sConfig",
            "com.mibetro.midrive.base.ui.ClickThrottle#lastClickTime", "com.mibetro.midrive.base.ui.ClickFilter#lastClickTime",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager", "app.download.DownloadManager#receiverRegistered",
            "app.download.DownloadManager#tasks", "com.mibetro.midrive.download.DownloadServer#sBroadcastregisted",
            "com.mibetro.midrive.download.DownloadServer#sClientMap",
            "com.mibetro.midrive.app.mine.travel.map.ScreenRecordManager#listeners",
            "com.mibetro.midrive.app.mine.travel.map.ScreenRecordManager#service",
            "com.mibetro.midrive.app.mine.travel.map.ScreenRecordManager#recording",
            "com.mibetro.midrive.base.ui.ActivityManager",
            "com.mibetro.midrive.base.ui.view.ToastHelper",
            "com.mibetro.midrive.app.service.NotifyDispatcher",
            "com.mibetro.midrive.app.scheme.SchemeRouter",
            "com.mibetro.midrive.app.service.DBManager",
            "com.mibetro.midrive.app.service.DataCache",
            "com.mibetro.midrive.app.service.UpgradeManager",
            "com.mibetro.midrive.app.service.ForceUpdateTasker",
            "com.mibetro.midrive.app.service.SnsManager",
            "com.mibetro.midrive.app.map.amap.AmapLocationManager",
            "com.mibetro.midrive.app.map.amap.AmapGeocodeManager",
            "com.mibetro.midrive.app.map.amap.LocationHelper",
            "com.mibetro.midrive.app.map.amap.PoiSearcher",
            "com.mibetro.smartmirror.database.DbService",
            "com.mibetro.smartmirror.database.DeviceRepository",
            "com.mibetro.dashcam.download.DashCamManager", "com.mibetro.dashcam.download.DeviceDbService",
            "com.mibetro.dashcam.download.EdogStatusPoller", "com.mibetro.dashcam.download.BackgroundChecker",
            "com.mibetro.dashcam.download.DeviceKeepAlive", "com.mibetro.dashcam.download.EdogStatusRepository",
            "com.mibetro.dashcam.download.BleScanner2", "com.mibetro.dashcam.download.sync.GpsTrackDownloader",
            "com.mibetro.dashcam.ble.DeviceSessionFactory", "com.mibetro.dashcam.util.PresenterFactory",
            "com.mibetro.dashcam.ui.activity.MainActivity#connectKey", "com.mibetro.dashcam.ui.activity.MainActivity#wifiPublicKey",
            "com.mibetro.dashcam.api.ApiRequests#cachedKey", "com.mibetro.dashcam.api.ApiRequests#wifiPublicKey",
            "com.xiaomi.miot.core.bluetooth.BluetoothManager",
            "com.mibetro.dashcam.download.WheelPathSync", "com.mibetro.dashcam.ui.download.RecordService",
            "com.mibetro.smartmirror.SmartMirror#sSmartMirrorConfigModel",
            "com.mibetro.electricscooter.ElectricScooter#sElectricScooterConfigModel",
            "com.mibetro.electricscooter.manager.DbManager", "com.mibetro.electricscooter.manager.DbService",
            "com.mibetro.electricscooter.manager.ElstActivityManager", "com.mibetro.electricscooter.websocket.WebSocketManager",
            "com.mibetro.tirepressure.manager.DatabaseService", "com.mibetro.tirepressure.manager.BleDeviceConnection",
            "com.mibetro.tirepressure.manager.ActivityBackgroundMonitor", "com.mibetro.tirepressure.manager.BluetoothClientProvider#client",
            "com.mibetro.airpurifier.manager.DatabaseService", "com.mibetro.airpurifier.manager.BleConnection",
            "com.mibetro.airpurifier.manager.BackgroundMonitor", "com.mibetro.airpurifier.manager.BluetoothClientHolder#client",
            "no.nordicsemi.android.dfu.DfuServiceListenerHelper#mProgressBroadcastReceiver",
            "no.nordicsemi.android.dfu.DfuServiceListenerHelper#mLogBroadcastReceiver",
            "androidx.core.content.FileProvider#sCache",
    };

    /** Singletons whose maps (observers, sticky values) are emptied. */
    private static final String[] BUSES = {
            "com.mibetro.midrive.base.bus.LiveDataBus",
    };

    @Override
    public void onCreate() {
        // Android's default handler ends the process, which here would end the test JVM (and a
        // finished test's background work may still fail against the cleared state): it prints the
        // crash instead, and BaseApplication's CrashHandler hands on to it as it would on a device.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in " + thread.getName() + ":");
            e.printStackTrace();
        });
        clearProcessState();
        super.onCreate();
    }

    /** Robolectric ends each test's app with this, before it resets the system around it. */
    @Override
    public void onTerminate() {
        // the start's config load (initConfig) sets up the API singletons on its own thread: it
        // ends with this app, or it would set them up for the next test's app with this one
        for (long end = System.currentTimeMillis() + 10_000; !findSnsManager() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        endApiCalls();
        // the camera notices' socket closes with the process, or the next test's app could not listen
        com.mibetro.dashcam.ui.download.RecordService.getInstance(this).release();
        super.onTerminate();
    }

    /**
     * The app's API calls run one after another on each HttpCaller's dispatcher thread and answer on
     * the main thread, where a chain's next call starts (the start's config check: its address, then
     * the file). Both run until no call is left, and the threads end with this app, as its process
     * would: a late call would otherwise reach the next test's cloud. Volley's queues (HttpService,
     * NetService, the image loader) stop taking requests and finish the one they are on.
     */
    private void endApiCalls() {
        java.util.List<android.os.HandlerThread> dispatchers = new java.util.ArrayList<>();
        java.util.List<Thread> volley = new java.util.ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof android.os.HandlerThread && thread.getName().startsWith("dispatcher-")) {
                dispatchers.add((android.os.HandlerThread) thread);
            } else if (thread instanceof com.android.volley.NetworkDispatcher) {
                ((com.android.volley.NetworkDispatcher) thread).quit();
                volley.add(thread);
            } else if (thread instanceof com.android.volley.CacheDispatcher) {
                ((com.android.volley.CacheDispatcher) thread).quit();
                volley.add(thread);
            }
        }
        org.robolectric.shadows.ShadowLooper main = org.robolectric.Shadows.shadowOf(getMainLooper());
        try {
            for (int i = 0; i < 100; i++) {
                main.idle();
                for (android.os.HandlerThread dispatcher : dispatchers) {
                    // what the thread has to do now is done once it gets to this
                    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
                    android.os.Looper looper = dispatcher.getLooper();
                    if (looper != null && new android.os.Handler(looper).post(done::countDown)) {
                        done.await(30, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }
                for (Thread queue : volley) {
                    queue.join(30_000);
                }
                if (main.isIdle()) {
                    break;
                }
            }
        } catch (RuntimeException | InterruptedException e) {
            System.err.println("after the test, in its app's calls:");
            e.printStackTrace();
        }
        for (android.os.HandlerThread dispatcher : dispatchers) {
            dispatcher.quitSafely();
        }
    }

    private void clearProcessState() {
        try {
            java.util.List<String> singletons = new java.util.ArrayList<>(java.util.Arrays.asList(SINGLETONS));
            // the plugins and managers the manifest's mibetro_* meta-data names (getInstance(Context) keeps the first)
            android.os.Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), 128).metaData;
            for (String key : meta.keySet()) {
                if (key.startsWith("mibetro_") && meta.get(key) instanceof String) {
                    singletons.add(meta.getString(key));
                }
            }
            for (String entry : singletons) {
                String name = entry.split("#")[0];
                Class<?> type;
                try {
                    type = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    continue; // a plug-in that is not in the build
                }
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    boolean named = entry.equals(name + "#" + field.getName());
                    field.setAccessible(true);
                    Object value = named ? field.get(null) : null;
                    if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (named || type.isAssignableFrom(field.getType()))) {
                        // a primitive gets its default value
                        field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                    }
                }
            }
            for (String name : BUSES) {
                Class<?> type = Class.forName(name);
                Object bus = type.getMethod("getInstance").invoke(null);
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        ((Map<?, ?>) field.get(bus)).clear();
                    }
                }
            }
            Field pluginList = Class.forName("com.mibetro.midrive.app.auth.AppUtils").getDeclaredField("pluginList");
            pluginList.setAccessible(true);
            pluginList.set(null, null);
            // ARouter keeps its route tables and its first Application context
            for (String name : new String[]{"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
                Field hasInit = Class.forName(name).getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.set(null, false);
            }
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot clear the app's process state", e);
        }
    }
}
