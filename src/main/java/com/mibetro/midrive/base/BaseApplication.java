/*
 * Application base class that wires app-wide services from manifest meta-data. In every process,
 * onCreate stores the app context, installs the crash and error handlers and logging, and loads
 * the application agents that match the current process, then forwards lifecycle and memory
 * callbacks to them. Only in the main process does it also resolve the pusher, analyst, SNS and
 * map managers by calling a static getInstance(Context) on class names from meta-data, load the
 * native key library and register activity logging. Platform plugins are loaded lazily on the
 * first getPlatformPlugins call. The channel id from meta-data is split by decimal digits into
 * type, group and sub number. Many public methods are empty or return null or a fixed value,
 * leaving the behaviour to subclasses.
 */
package com.mibetro.midrive.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.EventTracker;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.controls.CrashHandler;
import com.mibetro.midrive.base.ui.controls.UndeliverableErrorHandler;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ReflectUtils;
import com.facebook.stetho.Stetho;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseApplication extends Application {

    /**
     * Channel ids put the type in the millions, the group in the thousands and the sub number in
     * the last three digits, so 2001001 is type 2, group 2001, sub 1.
     */
    public static Long CHANNEL_TYPE_2 = 2L;
    public static Long CHANNEL_GROUP_2001 = 2001L;
    public static Long CHANNEL_2001001 = 2_001_001L;
    public static Long CHANNEL_2001002 = 2_001_002L;

    public static Long CHANNEL_TYPE_3 = 3L;
    public static Long CHANNEL_GROUP_3001 = 3001L;
    /**
     * Declared as primitive long, unlike most neighbours; equality against a long channel id is
     * numeric either way.
     */
    public static long CHANNEL_3001001 = 3001001L;
    public static long CHANNEL_3001002 = 3001002L;

    public static Long CHANNEL_TYPE_4 = 4L;
    public static Long CHANNEL_GROUP_4001 = 4001L;
    public static Long CHANNEL_4001001 = 4_001_001L;
    public static Long CHANNEL_4001002 = 4_001_002L;
    public static Long CHANNEL_4001003 = 4_001_003L;
    public static Long CHANNEL_4001004 = 4_001_004L;
    public static Long CHANNEL_4001005 = 4_001_005L;
    public static Long CHANNEL_4001006 = 4_001_006L;

    public static Long CHANNEL_TYPE_5 = 5L;
    public static Long CHANNEL_GROUP_5001 = 5001L;
    public static long CHANNEL_5001001 = 5001001L;
    public static long CHANNEL_5001002 = 5001002L;
    public static Long CHANNEL_5001003 = 5_001_003L;
    public static Long CHANNEL_5001004 = 5_001_004L;
    public static Long CHANNEL_5001005 = 5_001_005L;
    public static Long CHANNEL_5001006 = 5_001_006L;

    /**
     * Null until onCreate runs, so getAppContext and initStetho depend on onCreate having happened
     * first.
     */
    private static Context appContext;
    /**
     * Set after the first successful initStetho so later calls do nothing.
     */
    public static boolean sStethoStarted = false;

    /**
     * Keyed by each plugin's getPlugin() name and filled in place by loadPlatformPlugins.
     */
    private Map<String, IPlatformPlugin> platformPlugins;

    private IPusher pusher;
    private EventTracker analyst;
    private ISnsManager snsManager;

    private IMapManager mapManager;

    /**
     * Filled by loadApplicationAgents during onCreate; every lifecycle override below walks this
     * list.
     */
    private List<IApplicationAgent> applicationAgents;

    /**
     * Both collections exist from construction, so the callback loops and getPlatformPlugins never
     * see a null field.
     */
    public BaseApplication() {
        super();
        this.applicationAgents = new ArrayList();
        this.platformPlugins = new HashMap();
    }

    /**
     * Filter consulted by loadPlatformPlugins before a plugin is stored; the base accepts every
     * plugin.
     */
    public boolean canRegisterPlugin(IPlatformPlugin plugin) {
        return true;
    }

    public boolean isChannelType2() {
        // Integer division drops the last six digits, so 2001002 / 1_000_000 = 2; the Long
        // constant is unboxed, so == compares values.
        return (getChannelId() / 1_000_000L) == CHANNEL_TYPE_2;
    }

    public boolean isChannelType4() {
        return (getChannelId() / 1_000_000L) == CHANNEL_TYPE_4;
    }

    /**
     * Resolves the pusher from the manifest meta-data key "mibetro_pusher", matched ignoring case.
     * The named class must have a static getInstance(Context). Returns null when the key is absent
     * or empty, or the result isn't an IPusher.
     */
    private IPusher findPusher() {
        String pusherClz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if (appInfo != null && appInfo.metaData != null) {
                Set<String> keySet = appInfo.metaData.keySet();
                // Keys are scanned instead of looked up directly so the match can ignore case; if
                // several keys differ only in case, the last one iterated wins.
                if (keySet != null && keySet.size() > 0) {
                    Iterator keyIter = keySet.iterator();
                    while (keyIter.hasNext()) {
                        String key = (String) keyIter.next();
                        if (key.equalsIgnoreCase("mibetro_pusher")) {
                            pusherClz = appInfo.metaData.getString(key);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the class name null, so the method returns null below.
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(pusherClz))
            return null;

        // The null receiver means a static getInstance(Context) is called on the named class.
        Object pusherObj = ReflectUtils.invokeMethod(pusherClz,
                null,
                "getInstance",
                new Class[]{Context.class},
                new Object[]{this});

        // instanceof also rejects a null result, so any failed or mismatched lookup yields null.
        if (pusherObj instanceof IPusher) {
            return (IPusher) pusherObj;
        }
        return null;
    }

    /**
     * Same lookup as findPusher, for key "mibetro_analyst" and type EventTracker.
     */
    private EventTracker findAnalyst() {
        String analystClz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if (appInfo != null && appInfo.metaData != null) {
                Set<String> keySet = appInfo.metaData.keySet();
                if (keySet != null && keySet.size() > 0) {
                    Iterator keyIter = keySet.iterator();
                    while (keyIter.hasNext()) {
                        String key = (String) keyIter.next();
                        if (key.equalsIgnoreCase("mibetro_analyst")) {
                            analystClz = appInfo.metaData.getString(key);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(analystClz))
            return null;

        // As in findPusher, a static getInstance(Context) is called with this application.
        Object analystObj = ReflectUtils.invokeMethod(analystClz,
                null,
                "getInstance",
                new Class[]{Context.class},
                new Object[]{this});

        // A null or wrongly typed object leaves the analyst null, and getAnalyst then returns
        // null.
        if (analystObj instanceof EventTracker) {
            return (EventTracker) analystObj;
        }
        return null;
    }

    /**
     * Same lookup as findPusher, for key "mibetro_sns_manager" and type ISnsManager.
     */
    private ISnsManager findSnsManager() {
        String snsClz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if (appInfo != null && appInfo.metaData != null) {
                Set<String> keySet = appInfo.metaData.keySet();
                if (keySet != null && keySet.size() > 0) {
                    Iterator keyIter = keySet.iterator();
                    while (keyIter.hasNext()) {
                        String key = (String) keyIter.next();
                        if (key.equalsIgnoreCase("mibetro_sns_manager")) {
                            snsClz = appInfo.metaData.getString(key);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(snsClz))
            return null;

        Object snsObj = ReflectUtils.invokeMethod(snsClz,
                null,
                "getInstance",
                new Class[]{Context.class},
                new Object[]{this});

        // A null or wrongly typed object leaves snsManager null.
        if (snsObj instanceof ISnsManager) {
            return (ISnsManager) snsObj;
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Hook that returns null in the base; callers get null unless a subclass overrides it.
     */
    public Pair<Boolean, Long> buildPair(Long id, String code, Long defaultId) {
        return null;
    }

    /**
     * Hook that returns null in the base, so no custom notification layout is built here.
     */
    public RemoteViews buildRemoteViews(int layoutId, String title, String content) {
        return null;
    }

    public EventTracker getAnalyst() {
        return analyst;
    }

    /**
     * Loaded lazily under the class lock. An empty map counts as not loaded, so with no
     * "mibetro_platform_" entries every call scans the manifest again.
     */
    public Map<String, IPlatformPlugin> getPlatformPlugins() {
        // Locks on the class object, so concurrent first calls load plugins only once; the map
        // itself is returned outside the lock.
        synchronized (BaseApplication.class) {
            if (platformPlugins == null || platformPlugins.size() <= 0) {
                if (platformPlugins == null) {
                    platformPlugins = new HashMap<>();
                }
                loadPlatformPlugins();
            }
        }
        return platformPlugins;
    }

    public ActivityLifecycleListener getConfig() {
        return null;
    }

    /**
     * Reads the manifest on every call and falls back to 4001002 when no usable value is found.
     */
    public long getChannelId() {
        long channelId = CHANNEL_4001002;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if (appInfo != null && appInfo.metaData != null) {
                String midriveChannel = appInfo.metaData.getString("MIDRIVE_CHANNEL");
                // The first character is dropped before parsing, so a value "x2001001" becomes
                // 2001001. A missing key gives null, and the exception from substring is caught
                // below, as is a failed parse; either way the default stays.
                channelId = Long.parseLong(midriveChannel.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * 渠道分组，渠道号去掉后3位数字
     */
    public int getChannelGroup() {
        // For 4001002 this gives 4001.
        return (int) (getChannelId() / 1_000L);
    }

    /**
     * 渠道类型，渠道号去掉后6位数字
     */
    public int getChannelType() {
        // For 4001002 this gives 4.
        return (int) (getChannelId() / 1_000_000L);
    }

    /**
     * 渠道子号，渠道号后3位数字
     */
    public int getChannelSub() {
        // For 4001002 this gives 2.
        return (int) (getChannelId() % 1_000L);
    }

    /**
     * Finds the name of the running process by matching this process id against the running app
     * processes.
     */
    protected String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // An empty name never equals the package name, so work meant only for the main process is
        // skipped when no match is found.
        return "";
    }

    public boolean isDebugMode() {
        return false;
    }

    public String getDeviceName(long deviceId) {
        return null;
    }

    public int[] getSupportedIds() {
        return null;
    }

    /**
     * Base accepts any device id.
     */
    public boolean isSupported(String deviceId) {
        return true;
    }

    public IMapManager getMapManager() {
        return mapManager;
    }

    public String getProcessSuffix() {
        return "";
    }

    public IPusher getPusher() {
        return pusher;
    }

    public ISnsManager getSnsManager() {
        return snsManager;
    }

    public String getToken() {
        return null;
    }

    public UserToken getCurrentUser() {
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns null when the context is null or the application is not a BaseApplication.
     */
    public static BaseApplication from(Context context) {
        if (context != null && context.getApplicationContext() instanceof BaseApplication) {
            return (BaseApplication) context.getApplicationContext();
        }
        return null;
    }

    /**
     * Uses the static appContext, so it must run after onCreate; it shows a Toast, so it belongs
     * on the main thread.
     */
    public static void initStetho() {
        if (!sStethoStarted) {
            Stetho.initialize(Stetho.newInitializerBuilder(appContext)
                    .enableDumpapp(Stetho.defaultDumperPluginsProvider(appContext))
                    .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(appContext))
                    .build());
            Toast toaster = Toast.makeText(appContext, "Stetho & WebViewDebug started!", Toast.LENGTH_SHORT);
            // Anchored to the bottom of the screen and raised by 80 pixels.
            toaster.setGravity(Gravity.BOTTOM, 0, 80);
            toaster.show();
            sStethoStarted = true;
        }
    }


    /**
     * Same lookup as findPusher, for key "mibetro_map_manager" and type IMapManager.
     */
    private IMapManager findMapManager() {
        String mapManagerClz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if (appInfo != null && appInfo.metaData != null) {
                Set<String> keySet = appInfo.metaData.keySet();
                if (keySet != null && keySet.size() > 0) {
                    Iterator keyIter = keySet.iterator();
                    while (keyIter.hasNext()) {
                        String key = (String) keyIter.next();
                        if (key.equalsIgnoreCase("mibetro_map_manager")) {
                            mapManagerClz = appInfo.metaData.getString(key);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With no matching key the map manager stays null, and getMapManager returns null.
        if (TextUtils.isEmpty(mapManagerClz))
            return null;

        Object mapManagerObj = ReflectUtils.invokeMethod(mapManagerClz,
                null,
                "getInstance",
                new Class[]{Context.class},
                new Object[]{this});

        if (mapManagerObj instanceof IMapManager) {
            return (IMapManager) mapManagerObj;
        }
        return null;

    }

    /**
     * Collects agents from meta-data keys starting with "mibetro_application_agent_". A value
     * "Class" loads only in the main process, the one named like the package. A value "proc%Class"
     * loads in process proc; a leading ':' is appended to the package name, so ":push%a.B" targets
     * "<package>:push". Values with more than one '%', or an empty process part such as "%a.B",
     * load nothing.
     */
    private void loadApplicationAgents() {
        // Cleared first so a repeated load does not add the same agents twice.
        this.applicationAgents.clear();

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if(appInfo != null && appInfo.metaData != null) {
                Set keySet = appInfo.metaData.keySet();
                if(keySet != null && keySet.size() > 0) {
                    Iterator applicationKeyIter = keySet.iterator();

                    // The inner do-while skips keys without the agent prefix, and break keyLoop
                    // ends both loops once the keys run out; the outer loop never repeats by
                    // itself.
                    keyLoop:
                    while(true) {
                        while(true) {
                            String key;
                            do {
                                if(!applicationKeyIter.hasNext()) {
                                    break keyLoop;
                                }

                                key = (String)applicationKeyIter.next();
                            } while(!key.startsWith("mibetro_application_agent_"));

                            IApplicationAgent applicationAgent = null;
                            String value = appInfo.metaData.getString(key);
                            // "a.B" splits to ["a.B"] and ":push%a.B" splits to [":push", "a.B"];
                            // the length picks the branch below.
                            String[] valueArr = value.split("%");
                            if(valueArr.length == 1 && this.getPackageName().equals(this.getCurrentProcessName())) {
                                applicationAgent = this.createApplicationAgent(valueArr[0]);
                            } else if(valueArr.length == 2 && !TextUtils.isEmpty(valueArr[0])) {
                                String processName = valueArr[0];
                                // A process part starting with ':' is matched against the package
                                // name plus that suffix, and any other process part is matched
                                // against the full process name.
                                if(processName.startsWith(":") && (this.getPackageName() + processName).equals(this.getCurrentProcessName())) {
                                    applicationAgent = this.createApplicationAgent(valueArr[1]);
                                } else if(processName.equals(this.getCurrentProcessName())) {
                                    applicationAgent = this.createApplicationAgent(valueArr[1]);
                                }
                            }

                            // Agents whose process does not match, or whose class fails to
                            // resolve, are left out quietly.
                            if(applicationAgent != null) {
                                this.applicationAgents.add(applicationAgent);
                            }
                        }
                    }
                }

                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Adds plugins from keys starting with "mibetro_platform_", keyed by getPlugin(). A later
     * plugin with the same name replaces the earlier one. Unlike agents, plugins are not filtered
     * by process.
     */
    private void loadPlatformPlugins() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), 128);
            if(appInfo != null && appInfo.metaData != null) {
                Set keySet = appInfo.metaData.keySet();
                if(keySet != null && keySet.size() > 0) {
                    Iterator keyIter = keySet.iterator();

                    keyLoop:
                    while(true) {
                        while(true) {
                            String key;
                            do {
                                if(!keyIter.hasNext()) {
                                    break keyLoop;
                                }

                                key = (String)keyIter.next();
                            } while(!key.startsWith("mibetro_platform_"));

                            String value = appInfo.metaData.getString(key);
                            // Yields null for an empty class name or an object that is not an
                            // IPlatformPlugin, and such values are skipped.
                            IPlatformPlugin plugin = this.createPlatformPlugin(value);
                            if(plugin != null && this.canRegisterPlugin(plugin)) {
                                // The map is changed in place, which getPlatformPlugins depends on
                                // since it returns this same instance.
                                this.platformPlugins.put(plugin.getPlugin(), plugin);
                            }
                        }
                    }
                }

                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Resolves an agent through a static getInstance(Context) on the named class, and returns null
     * for an empty name or a result of the wrong type.
     */
    private IApplicationAgent createApplicationAgent(String clazz) {
        if(TextUtils.isEmpty(clazz)) {
            return null;
        }

        Object applicationAgentObj = ReflectUtils.invokeMethod(clazz, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if(applicationAgentObj instanceof IApplicationAgent) {
            return (IApplicationAgent)applicationAgentObj;
        }

        return null;
    }

    /**
     * Public and non-final, so a subclass can change how plugin class names become instances.
     */
    public IPlatformPlugin createPlatformPlugin(String clazz) {
        if(TextUtils.isEmpty(clazz)) {
            return null;
        }

        Object pluginObj = ReflectUtils.invokeMethod(clazz, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if(pluginObj instanceof IPlatformPlugin) {
            return (IPlatformPlugin)pluginObj;
        }

        return null;
    }

    public void onCodeChanged(Short deviceCodeId) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that every later step and every agent can already call
        // getAppContext.
        appContext = getApplicationContext();
        // Both handlers are installed before any agent or manager is created.
        CrashHandler.getInstance().init(this);
        UndeliverableErrorHandler.install();
        // Whether log output is enabled comes from isLogEnabled, which is false unless a subclass
        // overrides it.
        AppLog.initLogging(FileUtil.getLogDir(), isLogEnabled());

        // Agents are loaded and given onCreate in every process, but each one only in the process
        // its meta-data value names.
        loadApplicationAgents();
        Iterator agentIter = this.applicationAgents.iterator();

        while(agentIter.hasNext()) {
            IApplicationAgent applicationAgent = (IApplicationAgent)agentIter.next();
            applicationAgent.onCreate(this);
        }

        // Only the main process, whose name equals the package name, resolves these managers, so
        // in other processes their getters return null.
        if(this.getPackageName().equals(this.getCurrentProcessName())) {
            this.pusher = this.findPusher();
            this.analyst = this.findAnalyst();
            this.snsManager = this.findSnsManager();
            this.mapManager = this.findMapManager();
            // The native library is loaded here, before the app code that runs later calls into
            // it.
            MibetroKeyUtils.loadNativeLibrary();
            // The returned identifier is not used here.
            DeviceIdentityProvider.getInstance(this).getUuid();

            // Every callback only logs, and only while isLogEnabled is true, so the base registers
            // callbacks that log nothing.
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivityCreated:" + activity.getClass().getName());
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivityDestroyed:" + activity.getClass().getName());
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivityPaused:" + activity.getClass().getName());
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivityResumed:" + activity.getClass().getName());
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivitySaveInstanceState:" + activity.getClass().getName());
                    }

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivityStarted:" + activity.getClass().getName());
                    }

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if(BaseApplication.this.isLogEnabled()) {
                        AppLog.logDebug("BaseApplication", "onActivityStopped:" + activity.getClass().getName());
                    }

                }
            });
        }

    }

    /**
     * The empty callbacks from here on do nothing in the base; subclasses override the ones they
     * need.
     */
    public void onDeviceEvent(long deviceId, String typeKey) {
    }

    public void onDeviceStatus(PlatformDevice device, String key, String value) {
    }

    public void onDeviceToggle(PlatformDevice device, boolean online) {
    }

    /**
     * Deprecated; the onRecord variants below it take more parameters.
     */
    @Deprecated
    public void onRecordDeprecated(String recordJSON, String recordType, Short deviceType, Long groupId, Long recordId) {
    }

    public void onRecordEvent(String recordUrl, String recordLocation, Short deviceType, Long deviceId, Long groupId, Long placeId, Integer recordId, Integer timestamp, Boolean isSync) {
    }

    public void onRecordDetail(String recordUrl, String recordLocation, Short deviceType, Long deviceId, Long groupId, Long placeId, Integer recordId, Integer timestamp, String extra, Boolean isSync, int deviceCounts) {
    }

    public void onRecordExtended(String recordUrl, String recordLocation, Short deviceType, Long deviceId, Long groupId, Long placeId, Integer recordId, Integer timestamp, String jsonData, Boolean isSync, int deviceCounts, String recordKey) {
    }

    public void onRecordFull(String recordUrl, String recordLocation, Short deviceType, Long deviceId, Long groupId, Long placeId, Integer recordId, Integer timestamp, String jsonData, Boolean isSync, int deviceCounts, String recordKey, boolean needSave) {
    }

    public void onError(String e) {
    }

    public void onLaunch(Context context, String token, String type) {
    }

    public void onMessage(String message) {
    }

    public void onNotify(Context context, String id, String alert) {
    }

    public void onDismiss(Context context, String alert, String data) {
    }

    public void onPrepare() {
    }

    public void onStart(Context context, String token) {
    }

    public void onStop() {
    }

    public void onReset() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Agents are told after the framework callback, in list order.
        Iterator agentIter = this.applicationAgents.iterator();

        while(agentIter.hasNext()) {
            IApplicationAgent applicationAgent = (IApplicationAgent)agentIter.next();
            applicationAgent.onLowMemory(this);
        }

    }

    @Override
    public void onTerminate() {
        // Forwarded to agents like the other callbacks, though Android calls onTerminate only in
        // emulated process environments.
        super.onTerminate();
        Iterator agentIter = this.applicationAgents.iterator();

        while(agentIter.hasNext()) {
            IApplicationAgent applicationAgent = (IApplicationAgent)agentIter.next();
            applicationAgent.onTerminate(this);
        }

    }

    @Override
    public void onTrimMemory(int level) {
        // The trim level passes to each agent unchanged.
        super.onTrimMemory(level);
        Iterator agentIter = this.applicationAgents.iterator();

        while(agentIter.hasNext()) {
            IApplicationAgent applicationAgent = (IApplicationAgent)agentIter.next();
            applicationAgent.onTrimMemory(this, level);
        }

    }

    public void onTimeChanged(long currentTime) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each agent receives the new configuration after the framework has handled it.
        Iterator agentIter = this.applicationAgents.iterator();

        while(agentIter.hasNext()) {
            IApplicationAgent applicationAgent = (IApplicationAgent)agentIter.next();
            applicationAgent.onConfigurationChanged(this, newConfig);
        }

    }

    /**
     * Read by onCreate and by every activity callback, so overriding it to return true turns on
     * all of that logging.
     */
    public boolean isLogEnabled() {
        return false;
    }
    /**
     * Returns false in the base.
     */
    public boolean isReleaseBuild() {
        return false;
    }
}
