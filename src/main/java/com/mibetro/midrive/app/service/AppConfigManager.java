/*
 * Loads the app's remote configuration, keeps it in a process-wide singleton, and acts on it.
 * Configuration comes from a downloaded copy under the files directory, or from the bundled asset
 * when that is missing or unreadable; initSession only downloads and stores a signed copy for a
 * later load. Parsing publishes the AppConfigs object, points the HTTP client at the configured
 * hosts and hands the raw JSON to every platform plugin. Update and device-upgrade prompts are
 * deferred: a consumer registered with ActivityManager runs when an activity resumes, shows a
 * MessageDialog and then unregisters itself. Startup tasks chain a server-time sync ahead of
 * device reporting, the OTA check and offline-device reporting.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.AccountBridge;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.start.splash.SplashActivity;
import com.mibetro.midrive.app.upgrade.PlatformOtaChecker;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.VersionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager {

    /**
     * Holds the application context taken in the constructor, so the singleton never keeps an
     * Activity alive.
     */
    private Context context;
    private static final String TAG = "AppConfigManager";
    /**
     * Written on the io thread by loadAppConfig and read on the main thread by the dialogs and
     * getters, hence volatile; it stays null until a parse succeeds.
     */
    private volatile AppConfigs appConfigs;
    private HttpRequester hostService;
    private AppConfigs.DeviceType deviceType;
    /**
     * Set once by init and read by getInstance; both are static synchronized, so they share one
     * lock.
     */
    private static AppConfigManager INSTANCE;
    private static final String CONFIG_DIR = "config";
    /**
     * Reads appConfigs when an activity resumes, not when the listener was added. Registered from
     * parseConfig when isNewerVersion holds, it takes the force branch; registered from
     * checkUpdate when it does not hold, it takes the soft branch.
     */
    private BiConsumer<CustomActivity, Lifecycle.State> updateConsumer = new BiConsumer<CustomActivity, Lifecycle.State>() {

        @Override
        public void accept(CustomActivity customActivity, Lifecycle.State state) throws Exception {

            AppLog.logDebug(TAG, "consumer  accept " + customActivity.getClass().getName());

            // Both dialog methods return early for splash, login and upgrade screens without
            // unregistering, so the prompt waits for the next other activity to resume.
            if (VersionUtils.isNewerVersion(AppHelper.getVersionName(context), appConfigs.minVersion)) {
                showForceUpdateDialog(customActivity);
            } else {
                showSoftUpdateDialog(customActivity);
            }

        }
    };
    /**
     * Weak references written by setUpgradeTarget; the tip dialog skips the device name and the
     * button does nothing once either is cleared.
     */
    private WeakReference<IPlatformPlugin> platformPluginRef;
    private WeakReference<String> deviceIdRef;
    /**
     * Shows a one-time prompt naming the device set by setUpgradeTarget, then removes itself so
     * later resumes do not repeat it.
     */
    BiConsumer<CustomActivity, Lifecycle.State> deviceUpgradeTipConsumer = new BiConsumer<CustomActivity, Lifecycle.State>() {

        @Override
        public void accept(CustomActivity activity, Lifecycle.State state) throws Exception {
            if (activity instanceof SplashActivity || activity instanceof LoginActivity
                    || activity instanceof UpgradeActivity) return;

            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessageText(activity.getString(R.string.upgrade_device_tips));
            if (platformPluginRef != null && platformPluginRef.get() != null) {
                // Replaces the plain message with one whose format placeholder is filled by the
                // plugin's name for the stored device id.
                messageDialog.setMessageText(String.format(Locale.getDefault(), activity.getString(R.string.upgrade_device_tips), platformPluginRef.get().getDeviceNameById(null, deviceIdRef.get())));
            }
            messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
            messageDialog.setRightButton(activity.getString(R.string.upgrade_now), view -> {
                if (platformPluginRef == null || platformPluginRef.get() == null
                        || deviceIdRef == null || deviceIdRef.get() == null) return;
                platformPluginRef.get().toDeviceUpgradeActivity(activity, deviceIdRef.get());
            });
            messageDialog.show();
            // Removal happens only after a dialog is shown, because the early return above leaves
            // the listener in place.
            ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, this);
        }
    };

    /**
     * deviceType is filled here, before any config is parsed, because parseConfig copies it into
     * each new AppConfigs.
     */
    private AppConfigManager(Context context) {
        this.context = context.getApplicationContext();
        hostService = RequestQueueProvider.getAltCachedClient(context);

        loadDeviceType(context);
    }

    /**
     * Throws instead of creating the instance, so init(Context) must run first, typically from
     * application start-up.
     */
    public static synchronized AppConfigManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("config has not initialized");
        }
        return INSTANCE;
    }

    private static String getConfigFileName() {
        String result = "app_config.json";
        return result;
    }

    /**
     * Fallback source: the config bundled in the APK's assets under the same relative path.
     */
    private void loadFromAssets() throws Exception {
        InputStream is = context.getAssets().open(CONFIG_DIR + File.separator + getConfigFileName());
        parseConfig(is);
    }

    /**
     * Preferred source: the copy written by saveConfig. A missing directory or file throws, which
     * makes loadAppConfig fall back to assets.
     */
    private void loadFromFiles() throws Exception {
        InputStream is = null;
        File configDir = new File(context.getFilesDir(), CONFIG_DIR);
        if (configDir.exists() && configDir.isDirectory()) {
            is = new FileInputStream(new File(configDir, getConfigFileName()));
            parseConfig(is);
        } else {
            throw new IOException("config dir not exist");
        }
    }

    private void registerUpdateListener() {
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, updateConsumer);
    }

    /**
     * Emits true after storing an offset such that local time minus offset gives server time, or
     * false when the server value is missing or not positive. Example: local 1000500 ms against
     * server 1000000 ms gives an offset of 500.
     */
    public Observable<Boolean> syncCloudTime() {
        return ApiRequests.getServerTime()
                .map(new Function<MaiCommonResult<Long>, Boolean>() {
                    @Override
                    public Boolean apply(MaiCommonResult<Long> result) throws Exception {
                        if (result.resultBodyObject != null && result.resultBodyObject > 0) {
                            TimeConstants.timeOffset = System.currentTimeMillis() - result.resultBodyObject;
                            // The persisted offset lets initSession estimate server time on the
                            // next launch before any network reply.
                            PreferenceUtils.putPreference(context, "saved.cloud.time.delta", TimeConstants.timeOffset);
                            AccountBridge.requireInstance().setServerDate(new Date(result.resultBodyObject));
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Restores the saved offset, then requests the config. The request body carries a token when
     * the user has one, otherwise only the channel; errors are swallowed, and a stored result
     * takes effect only on a later loadAppConfig.
     */
    public void initSession() {
        TimeConstants.timeOffset = (long) PreferenceUtils.getPreference(context, "saved.cloud.time.delta", 0L);
        // With a saved offset of 500 and local time 2000500, the server date becomes 2000000; with
        // no saved value the offset is 0 and local time is used.
        AccountBridge.requireInstance().setServerDate(new Date(System.currentTimeMillis() - TimeConstants.timeOffset));

        String body;
        if (AccountBridge.requireInstance().getUserToken() != null) {
            TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
            tokenRequestBody.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
            body = tokenRequestBody.toString();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body = jsonObject.toString();
        }
        ApiRequests.requestAppConfig(body)
                .flatMap(new Function<MaiCommonResult<String>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MaiCommonResult<String> result) throws Exception {
                        // A successful reply with a non-empty body is passed to saveConfig as the
                        // download request; anything else ends the chain with false.
                        if (result.isSuccess() && !TextUtils.isEmpty(result.resultBodyObject)) {
                            return saveConfig(result.resultBodyObject);
                        }
                        return Observable.just(false);
                    }
                })
                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
    }

    /**
     * Dereferences appConfigs, so it needs a loaded config; the result and any error are
     * discarded.
     */
    public void reportAgreementVersion() {
        ApiRequests.submitAgreement(appConfigs.agreementVersion)
                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
    }

    /**
     * Plugin callbacks finish in any order and flatMap merges them, so the Single carries the
     * success flag of whichever plugin reports last, not a combination of all. A plugin that never
     * calls back keeps it from completing.
     */
    private Single<Boolean> reportOfflineDevices() {
        Observable<IPlatformPlugin> observable = Observable.fromIterable(MiDrive.getInstanceFrom(context).getPlatformPlugins().values());

        // One completion per plugin; the Single falls back to true when there is none
        return observable
                .flatMap(new Function<IPlatformPlugin, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(IPlatformPlugin plugin) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                plugin.reportOfflineDeviceStatus((success, message) -> {
                                    emitter.onNext(success);
                                    emitter.onComplete();
                                });
                            }
                        });
                    }
                })
                .last(true);
    }

    /**
     * A second call throws rather than replacing the instance, so the first context wins for the
     * life of the process.
     */
    public static synchronized void init(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppConfigManager(context);
        } else {
            throw new IllegalStateException("config singleton instance already exists");
        }
    }

    /**
     * These getters read appConfigs.interfaces directly and need a successful load before they are
     * called.
     */
    public String getResourceUrl() {
        return appConfigs.interfaces.resource;
    }

    public int getWxMinProgramEnvironment() {
        return appConfigs.interfaces.wxMinProgramEnvironment;
    }

    private void unregisterUpdateListener() {
        ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, updateConsumer);
    }

    /**
     * Adds the same listener that parseConfig adds, but in the opposite version case, so this path
     * ends in the soft-update dialog.
     */
    public void checkUpdate() {
        if (!VersionUtils.isNewerVersion(AppHelper.getVersionName(context), appConfigs.minVersion)) {
            ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, updateConsumer);
        }
    }

    /**
     * Follow-up work waits for the time sync to finish: first(true) covers an empty stream and
     * onErrorReturnItem(false) a failed one, and the flatMap ignores that flag.
     */
    public void runStartupTasks() {
        syncCloudTime()
                .first(true)
                .onErrorReturnItem(false)
                .flatMap(new Function<Boolean, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(Boolean aBoolean) throws Exception {
                        // Device-info reporting and the OTA check run on their own and do not hold
                        // up the returned Single.
                        ApiRequests.reportDeviceInfo().subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
                        new PlatformOtaChecker(context).start();
                        // Offline-device reporting runs only for a logged-in user; otherwise an
                        // already-true Single completes the chain.
                        return LoginManager.getInstance().isLoggedIn() ? reportOfflineDevices() : Single.just(true);
                    }
                })
                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
    }

    /**
     * Deletes only the downloaded file, so the next loadAppConfig falls back to the bundled asset.
     */
    public static void clearConfigCache(Context context) {
        File configDir = new File(context.getFilesDir(), CONFIG_DIR);
        if (configDir.exists()) {
            File config = new File(configDir, getConfigFileName());
            if (config.exists()) {
                config.delete();
            }
        }
    }

    /**
     * Derives channel, type and model from the MIDRIVE_CHANNEL manifest meta-data. Missing
     * meta-data or a non-numeric code is printed and leaves the new DeviceType unset, since fields
     * are assigned only after parsing.
     */
    public void loadDeviceType(Context context) {
        deviceType = new AppConfigs.DeviceType();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            final String channelCode = appInfo.metaData.getString("MIDRIVE_CHANNEL");
            // The first character is dropped before parsing; a value whose remaining digits are
            // 12034005 gives channel 12034005.
            long channel = Long.parseLong(channelCode.substring(1));
            deviceType.channel = channel;
            // Integer division: for channel 12034005, type is 12 and model is 12034.
            deviceType.type = (int) (channel / 1000000);
            deviceType.model = (int) (channel / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHost() {
        return appConfigs.interfaces.host;
    }

    /**
     * Downloads, verifies and stores the config on the io scheduler, emitting false when the
     * signature check or the write fails. It does not parse the result or change appConfigs.
     */
    private Observable<Boolean> saveConfig(final String json) {
        return ApiRequests.downloadAppConfig(json)
                .observeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {

                        // A null or empty result means the signature did not match or the response
                        // was malformed, and nothing is written.
                        String verifiedJson = verifySignedConfig(s);

                        if (TextUtils.isEmpty(verifiedJson)) {
                            AppLog.logDebug(String.format("%s saveConfig %s", TAG, "signature not match"));
                            return false;
                        }

                        File configDir = new File(context.getFilesDir(), CONFIG_DIR);
                        // A plain file occupying the directory's name is deleted and replaced by a
                        // directory so the config can be created inside it.
                        if (!configDir.exists()) {
                            configDir.mkdirs();
                        } else if (!configDir.isDirectory()) {
                            configDir.delete();
                            configDir.mkdirs();
                        }


                        // The old file is deleted first, so a failed write leaves no config and
                        // the next load uses assets.
                        File config = new File(configDir, getConfigFileName());
                        if (config.exists()) {
                            config.delete();
                        }

                        FileWriter fileWriter = null;
                        try {
                            fileWriter = new FileWriter(config, false);
                            fileWriter.write(verifiedJson);
                            fileWriter.flush();
                            fileWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        } finally {
                            if (fileWriter != null) {
                                try {
                                    fileWriter.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Returns null until a parse has succeeded.
     */
    public AppConfigs getAppConfigs() {
        return appConfigs;
    }

    /**
     * Offers an optional upgrade: cancel only dismisses, confirm opens UpgradeActivity without the
     * forceUpdate extra.
     */
    public void showSoftUpdateDialog(final CustomActivity activity) {
        if (activity instanceof SplashActivity || activity instanceof LoginActivity
                || activity instanceof UpgradeActivity) return;

        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setTitleText(activity.getString(R.string.app_soft_update_title));
        messageDialog.setMessageText(activity.getString(R.string.app_soft_update_msg));
        messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
        messageDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UpgradeActivity.class);
                activity.startActivity(intent);
            }
        });
        messageDialog.show();
        // Unregisters after the first shown dialog, so the prompt appears once per registration.
        unregisterUpdateListener();
    }

    /**
     * Always emits true, even when both sources fail, so subscribers cannot tell from the value
     * whether appConfigs was set or replaced.
     */
    public Observable<Boolean> loadAppConfig() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                AppLog.logDebug(String.format("%s startAppConfig %s", TAG, System.currentTimeMillis()));
                boolean loaded = false;
                try {
                    // Any exception, including a runtime parse error, is caught here and leads to
                    // the asset fallback.
                    loadFromFiles();
                    loaded = true;
                } catch (Exception e) {
                }
                if (!loaded) {
                    try {
                        loadFromAssets();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The response is a 32-character signature followed by the JSON. The JSON is signed locally
     * with the channel id and the signatures are compared ignoring case; the JSON is returned only
     * on a match, and null on a mismatch or error.
     */
    private String verifySignedConfig(String response) {
        try {
            // A response shorter than 32 characters throws here; the catch turns that into null.
            String signature = response.substring(0, 32);
            String json = response.substring(32);
            String localSHA256 = new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), null, json);
            if (signature.equalsIgnoreCase(localSHA256)) {
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole stream, parses it into AppConfigs, then applies it. Only IO and org.json
     * errors are rethrown as IOException, which drops the original cause; other exceptions pass
     * through unchanged. The stream is always closed.
     */
    private void parseConfig(InputStream is) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decodes with the platform default charset.
            String json = new String(bos.toByteArray());
            appConfigs = JSON.parseObject(json, AppConfigs.class);
            // appConfigs is published before this line, so a reader on another thread may briefly
            // see it without the device type.
            appConfigs.appDeviceType = deviceType;
            // The host and back host go to the shared cached client, so requests use the
            // configured endpoints after this load.
            hostService.setKeyValue(appConfigs.interfaces.host, appConfigs.interfaces.backHost);
            // Plugins get the raw JSON, so they can read keys that AppConfigs does not map.
            dispatchConfigJson(new JSONObject(json));
            AppLog.logDebug(String.format("%s updateAppConfig %s  ",
                    TAG, appConfigs == null ? " mAppConfig is null " : JSON.toJSONString(appConfigs)));

            // The check runs only after a full, successful parse and decides whether the
            // forced-update prompt is queued.
            if (VersionUtils.isNewerVersion(AppHelper.getVersionName(context), appConfigs.minVersion)) {
                registerUpdateListener();
            }
        } catch (IOException | JSONException e) {
            throw new IOException("parseAppConfig failed");
        } finally {
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * Calls parseConfigJson on each registered plugin in the collection's order, on the calling
     * thread.
     */
    private void dispatchConfigJson(JSONObject config) {
        if (config == null) return;
        Collection<IPlatformPlugin> plugins = MiDrive.getInstanceFrom(context).getPlatformPlugins().values();
        for (IPlatformPlugin plugin : plugins) {
            plugin.parseConfigJson(config);
        }
    }

    /**
     * Forced upgrade: one button that opens UpgradeActivity with forceUpdate set, and a dialog
     * that cannot be dismissed by back or an outside tap.
     */
    public void showForceUpdateDialog(final CustomActivity activity) {
        if (activity instanceof SplashActivity || activity instanceof LoginActivity
                || activity instanceof UpgradeActivity) return;

        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setTitleText(activity.getString(R.string.app_force_update_title));
        messageDialog.setMessageText(activity.getString(R.string.app_force_update_msg));
        messageDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UpgradeActivity.class);
                intent.putExtra("forceUpdate", true);
                activity.startActivity(intent);
            }
        });
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
        unregisterUpdateListener();
    }


    /**
     * Stores the target weakly and queues the tip dialog for the next resumed activity other than
     * splash, login or upgrade.
     */
    public void setUpgradeTarget(IPlatformPlugin platformPlugin, String deviceId) {
        platformPluginRef = new WeakReference<>(platformPlugin);
        deviceIdRef = new WeakReference<>(deviceId);
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, deviceUpgradeTipConsumer);
    }
}
