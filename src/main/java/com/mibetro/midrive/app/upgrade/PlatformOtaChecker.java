/*
 * Runs a background chain of update checks for the app and its platform plugins, then picks one
 * bound device to upgrade. start() first queries the app OTA info, and a newer app version
 * triggers AppConfigManager.checkUpdate(). It then asks every plugin to check its devices. Only
 * when that whole chain completes does scanDevices() gather every plugin's devices into one map
 * sorted by bind time. checkDevices() then walks the three newest devices and registers the first
 * one with a pending OTA as the upgrade target. An error at any step is swallowed and stops the
 * steps after it.
 */
package com.mibetro.midrive.app.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PlatformOtaChecker {

    private Context context;
    private Handler handler;

    /**
     * Latches to true once a device target is chosen and is never reset, so one instance selects
     * at most one target across all runs.
     */
    private boolean otaStarted;

    /**
     * Filled once in the constructor from the plugin map's values; later changes to that map do
     * not reach this list.
     */
    private List<IPlatformPlugin> plugins = new ArrayList<>();

    public PlatformOtaChecker(Context context) {
        // Only the application context is kept, so the checker does not hold on to a caller's
        // activity.
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());

        Map<String, IPlatformPlugin> pluginMap = MiDrive.getInstanceFrom(this.context).getPlatformPlugins();
        if (pluginMap != null && pluginMap.size() > 0) {
            for (IPlatformPlugin plugin : pluginMap.values()) {
                this.plugins.add(plugin);
            }
        }
    }

    /**
     * Drops any build suffix after a '+', e.g. "2.3.1+45" becomes "2.3.1". A name without '+' is
     * returned whole, and "" is returned if the package lookup fails.
     */
    private String getAppVersion() {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private Observable<Boolean> checkAppOta() {
        return ApiRequests.getOtaInfo(getAppVersion())
                .flatMap(new Function<MaiCommonResult<AppOtaInfo>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MaiCommonResult<AppOtaInfo> result) throws Exception {
                        // The info is saved whenever the server flags a new version, even if the
                        // local comparison below finds it is not newer. True is emitted only when
                        // the server version is newer than the installed one.
                        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getNewVersion()) {
                            PreferenceUtils.putPreference(context, "saved.ota.info", JSON.toJSONString(result.resultBodyObject));
                            if (VersionUtils.isNewerVersion(getAppVersion(), result.resultBodyObject.getVersion())) {
                                return Observable.just(true);
                            }
                        }
                        return Observable.just(false);
                    }
                });
    }

    private Observable<Boolean> checkPluginsOta() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // flatMap subscribes to all plugin checks at once and emits one result per plugin, in
            // the order the callbacks fire. start() discards the values and only waits for
            // completion. With no plugins the stream completes without emitting.
            return Observable.fromIterable(plugins).flatMap(plugin -> checkPluginOta(plugin));
        } else {
            // Logged-out users skip the plugin checks, but the chain still completes, so start()
            // still reaches scanDevices(), which then returns at once.
            return Observable.just(false);
        }
    }

    @SuppressLint("CheckResult")
    private void scanDevices() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        // Devices ordered by bind time, most recently bound first
        // Devices with the same bind time are kept in the order they were collected
        final TreeMap<PlatformDevice, IPlatformPlugin> sortedDevices = new TreeMap<>((o1, o2) -> {
            int result = o2.getBindTime().compareTo(o1.getBindTime());
            return (result == 0 && o1 != o2) ? 1 : result;
        });
        // concatMap queries the plugins one at a time in list order. Each inner source adds that
        // plugin's devices to the shared map and re-emits the same map, so the map is only
        // complete once the whole stream completes.
        Observable.fromIterable(plugins)
                .concatMap(new Function<IPlatformPlugin, ObservableSource<TreeMap<PlatformDevice, IPlatformPlugin>>>() {
                    @Override
                    public ObservableSource<TreeMap<PlatformDevice, IPlatformPlugin>> apply(@NonNull IPlatformPlugin plugin) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<TreeMap<PlatformDevice, IPlatformPlugin>>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<TreeMap<PlatformDevice, IPlatformPlugin>> emitter) throws Exception {
                                List<PlatformDevice> deviceList = plugin.getDevices();
                                for (PlatformDevice device : deviceList) {
                                    sortedDevices.put(device, plugin);
                                }
                                emitter.onNext(sortedDevices);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .compose(RxUtils.ioToMainThread())
                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer, () -> {
                    // Runs only on normal completion; an error while reading any plugin's devices
                    // skips the device check entirely.
                    checkDevices(sortedDevices);
                });
    }

    @SuppressLint("CheckResult")
    private void checkDevices(TreeMap<PlatformDevice, IPlatformPlugin> sortedDevices) {
        // Only the first three entries, the three most recently bound devices, are considered, and
        // concatMap checks them one after another.
        Observable.fromIterable(sortedDevices.entrySet())
                .take(3)
                .concatMap(new Function<Map.Entry<PlatformDevice, IPlatformPlugin>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Map.Entry<PlatformDevice, IPlatformPlugin> entry) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                                // Once a target has been picked, the remaining entries emit false
                                // without querying their plugin.
                                if (!otaStarted) {
                                    IPlatformPlugin plugin = entry.getValue();
                                    PlatformDevice device = entry.getKey();
                                    if (plugin.hasDeviceOta(device)) {
                                        otaStarted = true;
                                        // Hands the owning plugin and the device id to
                                        // AppConfigManager as the upgrade target.
                                        AppConfigManager.getInstance().setUpgradeTarget(plugin, device.getDeviceId());
                                        emitter.onNext(true);
                                    } else {
                                        emitter.onNext(false);
                                    }
                                } else {
                                    emitter.onNext(false);
                                }
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
    }

    @SuppressLint("CheckResult")
    public void start() {
        // The plugin checks start only after the app check, because flatMap subscribes to
        // checkPluginsOta() for each result that checkAppOta() emits.
        checkAppOta()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean hasAppUpgrade) throws Exception {
                        if (hasAppUpgrade) {
                            AppConfigManager.getInstance().checkUpdate();
                        }
                        return checkPluginsOta();
                    }
                })
                .compose(RxUtils.ioToMainThread())
                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer, () -> {
                    scanDevices();
                });
    }

    /**
     * Turns the plugin's callback into an observable that emits the callback value and then
     * completes. It completes only when the plugin calls back, so the chain in start() waits on
     * every plugin.
     */
    private Observable<Boolean> checkPluginOta(IPlatformPlugin plugin) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                plugin.checkDeviceOta(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

}
