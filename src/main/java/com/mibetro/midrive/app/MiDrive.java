/*
 * Application subclass that, in the main process only, resets stale caches and loads remote app
 * configuration, then builds the API client. It answers the callbacks its base class declares by
 * handing them to login, database and navigation helpers. Config loading is asynchronous, so
 * configReady and the app_config_complete bus event signal when API setup has finished. Recording
 * callbacks funnel through overloads into onRecordFull, which moves a file into the public DCIM
 * folder, asks the media scanner to index it and stores a DBLocalMediaItem. A registered receiver
 * resyncs cloud time and resets click throttling whenever the system clock is changed.
 */
package com.mibetro.midrive.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.app.account.AccountBridge;
import com.mibetro.midrive.app.account.ApiErrorInterceptor;
import com.mibetro.midrive.app.account.TokenProvider;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.notification.NotificationActions;
import com.mibetro.midrive.app.notification.NotificationDispatcher;
import com.mibetro.midrive.app.notification.SplashPushCallback;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.EmptyRefreshFooter;
import com.mibetro.midrive.app.view.EmptyRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.http.Logger2;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.fragmentation.FragmentationConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.VersionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiConsumer;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiDrive extends BaseApplication {

    private static final String TAG = MiDrive.class.getSimpleName();
    /**
     * Set only in the config success callback and read through findSnsManager. It is volatile so a
     * reading thread sees that write. It stays false for the whole process run if loading fails.
     */
    private volatile boolean configReady;

    /**
     * Returns the shared application context cast to MiDrive, or null when it is unset or is a
     * different Application class.
     */
    public static MiDrive loadPlatformPlugins() {
        if (BaseApplication.getAppContext() != null && BaseApplication.getAppContext() instanceof MiDrive) {
            return (MiDrive) BaseApplication.getAppContext();
        }
        return null;
    }

    private void initRouter() {
        com.alibaba.android.arouter.launcher.ARouter.init(this);
    }


    /**
     * Only on a successful load are the API client, startup tasks and session set up. Only after
     * them is configReady raised and app_config_complete posted, so a listener never sees the flag
     * before API setup. Errors are only logged.
     */
    private void initConfig() {
        AppConfigManager.init(this);
        AppConfigManager.getInstance().loadAppConfig()
                .subscribe(success -> {
                    initMaiApi();
                    AppConfigManager.getInstance().runStartupTasks();
                    AppConfigManager.getInstance().initSession();
                    configReady = true;
                    LiveDataBus.getInstance().with("app_config_complete", Boolean.class).postValue(true);
                }, error -> {
                    AppLog.logDebug("initConfig", error);
                });
    }

    private void initFragmentAnimations() {
        // 全局切换动画配置 go
        FragmentationConfig.builder()
                .setAnimations(R.anim.h_fragment_enter, R.anim.h_fragment_pop_exit,
                        R.anim.h_fragment_pop_enter, R.anim.h_fragment_exit)
                .apply();
    }

    /**
     * The user id handed to the account bridge is the device UUID, not a login id, while the token
     * comes from LoginManager. An ApiErrorInterceptor is attached through addInterceptor.
     */
    private void initMaiApi() {
        AppLog.logDebug("initMaiApi");
        AccountBridge.init(new AccountBridge.AccountBridgeBuilder(this)
                .setTokenProvider(new TokenProvider() {
                    @Nullable
                    @Override
                    public String getUserId(Context context) {
                        return DeviceIdentityProvider.getInstance(context).getUuid();
                    }

                    @Nullable
                    @Override
                    public UserToken getUserToken(Context context) {
                        return LoginManager.getInstance().getUserToken();
                    }
                })
                .setLogger(new Logger2() {
                    // Info-level messages are discarded; warning, debug and error go to AppLog
                    // with this class's tag.
                    @Override
                    public void info(String message) {
                    }

                    @Override
                    public void warning(String message) {
                        AppLog.logWarn(TAG, message);
                    }

                    @Override
                    public void debug(String message) {
                        AppLog.logDebug(TAG, message);
                    }

                    @Override
                    public void error(String message) {
                        AppLog.logError(TAG, message);
                    }
                }).addInterceptor(new ApiErrorInterceptor()));
    }

    /**
     * The receiver field is initialized when the instance is constructed, so it is already
     * non-null when onCreate calls this.
     */
    private void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeChangedReceiver, filter);
    }

    /**
     * Resolves through getApplicationContext, so any Context of this app works. Returns null for a
     * null context or a different Application class.
     */
    public static MiDrive getInstanceFrom(Context context) {
        if (context != null && context.getApplicationContext() instanceof MiDrive) {
            return (MiDrive) context.getApplicationContext();
        }
        return null;
    }

    // Whether the app configuration has finished loading
    public boolean findSnsManager() {
        return configReady;
    }

    /**
     * MultiDex.install needs the base context already attached, which is why it follows
     * super.attachBaseContext.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Parses the data as JSON into a DBCarserviceAccountcar and saves it; null or empty strings
     * are ignored. getDeviceName reads these records back by channel.
     */
    @Override
    public void onError(String data) {
        if (!TextUtils.isEmpty(data)) {
            DBCarserviceAccountcar car = JSON.parseObject(data, DBCarserviceAccountcar.class);
            DatabaseService.getInstance(this).saveCarserviceAccountcar(car);
        }
    }

    /**
     * Same as moveToDcimAndScan with overwriting on: a same-named file already in DCIM is deleted
     * before the move.
     */
    public Observable<File> createApplicationAgent(String path) {
        return moveToDcimAndScan(path, true);
    }

    @Override
    public int[] getSupportedIds() {
        return AppUtils.getLimitedDeviceChannels(getResources());
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so the value is in place while the base class starts
        // up. It is an empty string if the APP_PRODUCT meta-data cannot be read.
        TimeConstants.productName = findAnalyst();
        super.onCreate();
        // Secondary processes stop after the base setup; everything below runs only in the process
        // named after the package.
        if (!getPackageName().equals(getCurrentProcessName())) {
            // not main process
            return;
        }
        LoginManager.initialize(this);
        // The stored flag holds the previous launch's isReleaseBuild() as 1 or 0, or -1 when never
        // stored. Both caches are cleared when it disagrees with the current build, for example
        // stored 1 while isReleaseBuild() now returns false. Otherwise only the config cache is
        // cleared when no version was saved or VersionUtils.isNewerVersion(old, current) holds. On
        // a first launch, -1 matches neither flag case and the empty version clears the config
        // cache.
        int oldDebug = (int) PreferenceUtils.getPreference(this, "saved.isUserDebug", -1);
        String oldVersion = (String) PreferenceUtils.getPreference(this, "saved.last.app.version", "");
        if ((oldDebug == 0 && this.isReleaseBuild()) || (oldDebug == 1 && !this.isReleaseBuild())) {
            AppUtils.clearAppCache(this);
            AppConfigManager.clearConfigCache(this);
        } else if (TextUtils.isEmpty(oldVersion) || VersionUtils.isNewerVersion(oldVersion, getAppVersionName(this))) {
            AppConfigManager.clearConfigCache(this);
        }
        // Written only after the checks, so the next launch compares against this one. Since
        // isReleaseBuild() here returns false, 0 is stored.
        PreferenceUtils.putPreference(this, "saved.isUserDebug", this.isReleaseBuild() ? 1 : 0);
        PreferenceUtils.putPreference(this, "saved.last.app.version", getAppVersionName(this));
        // initConfig only starts the asynchronous load, so the steps below run before the
        // configuration is ready.
        initConfig();
        initRouter();
        initFragmentAnimations();
        findPusher();
        // Every SmartRefreshLayout gets the empty header and footer as its default creators.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new EmptyRefreshHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new EmptyRefreshFooter(context));
        registerTimeChangeReceiver();
    }

    @Override
    public ActivityLifecycleListener getConfig() {
        // A fresh SplashPushCallback is created on every call.
        return new SplashPushCallback();
    }

    /**
     * When account info is stored, returns a JSON object holding only the birthday, as a string.
     * Otherwise it falls back to the base implementation.
     */
    @Override
    public String getToken() {
        DBAccountUserInfo userInfo = DataRepository.getInstance(this).loadAccountUserInfo();
        if (userInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("birthday", String.valueOf(userInfo.getBirthday()));
            return JsonUtil.toJson(map);
        }
        return super.getToken();
    }

    @Override
    public UserToken getCurrentUser() {
        return LoginManager.getInstance().getUserToken();
    }

    @Override
    public void onReset() {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
        // context rather than an activity. The URL is read from the loaded app configuration.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConfigManager.getInstance()
                .getAppConfigs().appParamList.h5RealnameAuth);
        startActivity(intent);
    }

    @Override
    public boolean isLogEnabled() {
        return isReleaseBuild();
    }

    /**
     * Any exception is printed and yields an empty string, including the one from a missing
     * meta-data bundle. A bundle without the key gives null.
     */
    public String findAnalyst() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("APP_PRODUCT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a JSON string of device and build details. If a put fails, the exception is printed
     * and the fields added so far are still returned.
     */
    public String findMapManager() {
        JSONObject environment = new JSONObject();
        try {
            environment.put("manufacturer", Build.MANUFACTURER);
            environment.put("brand", Build.BRAND);
            environment.put("model", Build.MODEL);
            environment.put("product", Build.PRODUCT);
            environment.put("version", Build.VERSION.RELEASE);
            environment.put("sdk", Build.VERSION.SDK_INT);
            environment.put("application", AppBuildConfig.APPLICATION_ID);
            environment.put("app_flavor", AppBuildConfig.FLAVOR);
            environment.put("app_version_name", AppBuildConfig.VERSION_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return environment.toString();
    }

    /**
     * Obtains the DatabaseService and DataRepository instances, discarding them, before
     * AppUtils.applyPluginConfig runs. Both onCreate and lifecycleListener call it.
     */
    public void findPusher() {
        DatabaseService.getInstance(this);
        DataRepository.getInstance(this);
        AppUtils.applyPluginConfig(this);
    }

    /**
     * Keeps only the text before the first plus sign, so 2.2.4+abc gives 2.2.4. Returns an empty
     * string if the package cannot be found; onCreate stores and compares this value.
     */
    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String appVersionName = "";
        try {
            appVersionName = pm.getPackageInfo(context.getPackageName(),
                    0).versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    @Override
    public boolean isSupported(String feature) {
        return AppUtils.isFeatureSupported(this, feature);
    }

    @Override
    public void onDismiss(Context context, String title, String content) {
        NotificationDispatcher.getInstance().onNotificationReceived(context, title, content);
    }

    /**
     * Parses a trip summary from JSON into a DBGpsInfo and saves it. Every key is required: a
     * missing or mistyped one throws JSONException, which is printed, and nothing is saved.
     */
    @Override
    public void onMessage(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            Long begintime = json.getLong("startTime");
            double avgSpeed = json.getDouble("avgSpeed");
            double distance = json.getDouble("distance");
            double maxSpeed = json.getDouble("maxSpeed");
            String path = json.getString("path");
            long endtime = json.getLong("endTime");
            String duration = json.getString("duration");
            int module = json.getInt("module");
            long channel = json.getLong("channel");
            boolean relief = json.getBoolean("upload");
            String pathlevel = json.getString("pathLevel");
            Long userId = json.getLong("userId");
            String deviceid = json.getString("deviceId");
            int devicetype = json.getInt("deviceType");
            // Arguments follow the constructor's order, which differs from the parse order above;
            // for example, maxSpeed comes before endtime.
            DBGpsInfo info = new DBGpsInfo(begintime, avgSpeed, maxSpeed, endtime, userId, duration, distance, path, deviceid, channel, module, devicetype, relief, pathlevel);
            DatabaseService.getInstance(this).saveGpsInfo(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceEvent(long userId, String deviceId) {
        // Deletes the stored GPS records matching this user id and device id.
        DatabaseService.getInstance(this).deleteGpsInfosByUserAndDevice(userId, deviceId);
    }

    @Override
    public void onPrepare() {
        LoginManager.getInstance().handleLoginExpired();
    }

    @Override
    public void onTimeChanged(long userId) {
        LoginManager.getInstance().handleAccountClosed(userId);
    }

    /**
     * The onRecord overloads chain into one another, each supplying defaults for the parameters it
     * lacks. Channel, module, device type, device id and extFile default to null, hevc to false,
     * fromType to 0 and overwriting to true. So every path except a direct onRecordFull call
     * overwrites a same-named DCIM file.
     */
    @Override
    public void onRecordDeprecated(String origin, String path, Short type, Long fileSize, Long createTime) {
        onRecordDetail(origin, path, type, fileSize, createTime, null,
                null, null, null, false, 0);
    }

    @Override
    public void onRecordEvent(String origin, String path, Short type, Long size, Long createTime, Long channel, Integer module, Integer deviceType, Boolean hevcEncode) {
        onRecordDetail(origin, path, type, size, createTime, channel, module, deviceType, null, hevcEncode, 0);
    }

    @Override
    public void onRecordDetail(String origin, String path, Short type, Long size, Long createTime, Long channel, Integer module, Integer deviceType, String deviceId, Boolean hevcEncode, int fromType) {
        onRecordExtended(origin, path, type, size, createTime, channel, module, deviceType, deviceId, hevcEncode, fromType, null);
    }

    @Override
    public void onRecordExtended(String origin, String path, Short type, Long size, Long createTime, Long channel, Integer module, Integer deviceType, String deviceId, Boolean hevcEncode, int fromType, String extFile) {
        onRecordFull(origin, path, type, size, createTime, channel, module, deviceType, deviceId, hevcEncode, fromType, extFile, true);
    }

    @Override
    public void onRecordFull(String origin, String path, Short type, Long size, Long createTime, Long channel, Integer module, Integer deviceType, String deviceId, Boolean hevcEncode, int fromType, String extFile, boolean overrideExistingMedia) {
        final File sourceFile = new File(path);
        if (!sourceFile.exists()) {
            return;
        }
        moveToDcimAndScan(path, overrideExistingMedia)
                .subscribe(file -> {
                    DBLocalMediaItem localMediaItem = new DBLocalMediaItem();
                    localMediaItem.setName(file.getName());
                    localMediaItem.setPath(file.getAbsolutePath());
                    localMediaItem.setType(type);
                    localMediaItem.setSize(size);
                    localMediaItem.setCreateTimeStamp(createTime);
                    localMediaItem.setChannel(channel);
                    localMediaItem.setDeviceModule(module);
                    localMediaItem.setDeviceType(deviceType);
                    localMediaItem.setHevc(hevcEncode);
                    localMediaItem.setDeviceId(deviceId);
                    localMediaItem.setFrom(fromType);
                    // extFile is applied only when non-empty, so null or empty leaves the item's
                    // default.
                    if (!TextUtils.isEmpty(extFile)) {
                        localMediaItem.setExtFile(extFile);
                    }
                    // Saved as lacking extra info. extractMediaInfo then runs separately, its
                    // result is ignored and its errors are only printed.
                    localMediaItem.setHasExtInfo(false);
                    LocalMediaService.getInstance(this).saveLocalMediaItem(localMediaItem);
                    AppUtils.extractMediaInfo(localMediaItem)
                            .subscribe(item -> {
                            }, error -> {
                                error.printStackTrace();
                            });
                }, throwable -> {
                    // Failures of the move end here and are only logged.
                    AppLog.logError(TAG, "onRecordFull record not saved: " + throwable);
                });
    }

    @Override
    public void onStop() {
        LoginManager.getInstance().redirectToLogin();
    }

    /**
     * Returns the car record for the channel as a JSON string, or null when none is stored; the
     * reverse of onError.
     */
    @Override
    public String getDeviceName(long channel) {
        String result = null;
        DBCarserviceAccountcar dbCarserviceAccountcar = DatabaseService.getInstance(this).loadCarserviceAccountcar(channel);
        if (dbCarserviceAccountcar != null) {
            result = JSON.toJSONString(dbCarserviceAccountcar);
        }
        return result;
    }

    /**
     * On each manual clock change, it resyncs cloud time, ignoring both result and errors, then
     * resets ClickThrottle.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug(TAG, " onReceive timeChangedBroadcastReceiver");
            AppConfigManager.getInstance().syncCloudTime()
                    .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
            ClickThrottle.reset();
        }
    };

    /**
     * Cold: nothing is moved until subscription. Moves the file into the public DCIM folder unless
     * it is already directly there. It then emits one file and completes: the moved file, the
     * original when the move fails, or the existing DCIM file when overwriting cannot delete it.
     */
    public Observable<File> moveToDcimAndScan(String path, boolean overrideExistingMedia) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                File temp = new File(path);
                File toDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // Skipped when the file's parent already is DCIM, so a file is not renamed onto
                // itself; it is then emitted unchanged.
                if (toDir != null && !toDir.equals(temp.getParentFile())) {
                    File dest = new File(toDir, temp.getName());
                    if (dest.exists()) {
                        if (overrideExistingMedia) {
                            // If the delete fails, the old DCIM file is emitted and the source
                            // stays at its original path.
                            if (!dest.delete()) {
                                AppLog.logDebug(TAG, "addSystemMedia overwrite cont delete!!");
                                e.onNext(dest);
                                e.onComplete();
                                return;
                            }
                        } else {
                            // Without overwriting, a free numbered name is chosen instead, such as
                            // clip(1).mp4.
                            dest = resolveUniqueFile(toDir, temp.getName(), 1);
                        }
                    }
                    try {
                        // A rename that fails or throws falls through to emit the original file at
                        // its old path.
                        if (temp.renameTo(dest)) {
                            e.onNext(dest);
                            e.onComplete();
                            return;
                        } else {
                            AppLog.logDebug(TAG, "addSystemMedia rename fail!!");
                        }
                    } catch (Exception exception) {
                        AppLog.logDebug(TAG, "addSystemMedia rename fail", exception);
                    }
                }
                e.onNext(temp);
                e.onComplete();
            }
        }).compose(RxUtils.<File>ioToMainThread()).map(new io.reactivex.functions.Function<File, File>() {
            @Override
            public File apply(File file) throws Exception {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(file));
                sendBroadcast(scanIntent);
                return file;
            }
        });
    }

    /**
     * Inserts (index) before the first dot and retries with index + 1 until the name is free. For
     * example, clip.mp4 gives clip(1).mp4 and then clip(2).mp4, and a.b.mp4 gives a(1).b.mp4. A
     * name without a dot gets the suffix at the end. Recursion depth equals the number of taken
     * names tried.
     */
    private File resolveUniqueFile(File toDir, String outFilename, int index) {

        final String dotPlaceholder = ".";
        String fileName;
        int position = outFilename.indexOf(dotPlaceholder);
        if (position < 0) {
            fileName = outFilename + "(" + index + ")";
        } else {
            fileName = outFilename.substring(0, position) + "(" + index + ")"
                    + outFilename.substring(position);
        }
        File temp = new File(toDir, fileName);
        if (!temp.exists()) {
            return temp;
        }
        return resolveUniqueFile(toDir, outFilename, index + 1);
    }

    @Override
    public void onDeviceToggle(PlatformDevice device, boolean fromHome) {
        // hide_back carries fromHome, and the device is passed as a parcelable for the vehicle
        // selector.
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putBoolean("hide_back", fromHome);
        AppHelper.startActivity(this, VehicleSelectorActivity.class, args);
    }

    @Override
    public void onStart(Context context, String deviceCode) {
        AppHelper.startActivity(this, MessageActivity.class, new Bundle());
    }

    @Override
    public boolean isReleaseBuild() {
        return false;
    }

    /**
     * True as soon as any listed plugin's device type is in the plugin's support list; an empty
     * list gives false.
     */
    @Override
    public boolean canRegisterPlugin(IPlatformPlugin plugin) {
        PluginList list = AppUtils.loadPluginList(this);
        for (PluginList.Plugin listedPlugin : list.getPluginList()) {
            if (plugin.supportList().contains(listedPlugin.getDeviceType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getProcessSuffix() {
        return AppBuildConfig.APPLICATION_ID;
    }

    @Override
    public void onDeviceStatus(PlatformDevice device, String deviceId, String imsi) {
        // Opens the mobile-data page from the app configuration, with the device, its id and the
        // IMSI as extras. NEW_TASK is needed because the Application context starts it.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("traffic_query_sim_deviceid", deviceId);
        intent.putExtra("traffic_query_imsi", imsi);
        intent.putExtra("device", device);
        intent.putExtra("url", AppConfigManager.getInstance()
                .getAppConfigs().appParamList.h5MobileData);
        startActivity(intent);
    }

    /**
     * Reruns findPusher on every callback, whatever the activity or state.
     */
    private BiConsumer<CustomActivity, Lifecycle.State> lifecycleListener =
            new BiConsumer<CustomActivity, Lifecycle.State>() {
                @Override
                public void accept(CustomActivity lifecycleOwner, Lifecycle.State event) throws Exception {
                    findPusher();
                }
            };

    @Override
    public void onCodeChanged(Short firstPageType) {
        // Only a firstPageType of exactly 1 is forwarded; null or any other value navigates with a
        // null bundle. The null check prevents unboxing a null Short.
        Bundle bundle = null;
        if (firstPageType != null && firstPageType == 1) {
            bundle = new Bundle();
            bundle.putShort("firstPageType", firstPageType);
        }
        NavigationUtils.navigateInContext("/app_second/localgallery", this, bundle);
    }

    @Override
    public void onNotify(Context context, String deviceCode, String deviceId) {

    }

    @Override
    public void onLaunch(Context context, String deviceCode, String deviceId) {
        NotificationActions.handleNotificationClick(context, deviceCode, deviceId);
    }
}
