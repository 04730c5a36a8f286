/*
 * Sets up Umeng push for the application. It reads keys and secrets from the manifest meta-data,
 * initialises the Umeng SDK once, installs message, notification and click handlers that route
 * push content into BaseApplication callbacks, and registers the device. It then registers each
 * vendor channel whose credentials are present. onCreate drives the sequence: configure,
 * initUpush, then a lifecycle callback that reports onAppStart for each created activity. The
 * handler field is created in initUpush and shared with the custom-message callback.
 */
package com.mibetro.push.umeng;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 推送模块, 集成代码
 */
public class PushUmengApplicationAgent extends IApplicationAgent {
    private static final String TAG = "PushUmengApplicationAgent";

    /**
     * Created lazily by getInstance; the public constructor bypasses it, so separate instances can
     * coexist.
     */
    private static PushUmengApplicationAgent sInstance;
    /**
     * Used for meta-data lookups, the broadcast's package and vendor registration; getInstance
     * stores the application context here.
     */
    private Context mContext;
    /**
     * Main-looper handler, null until initUpush runs; custom messages are delivered through it.
     */
    private Handler mHandler;

    public PushUmengApplicationAgent(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls build one instance; later calls ignore their
     * context argument and return the first instance.
     */
    public static synchronized PushUmengApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushUmengApplicationAgent(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Configuration changes need no handling for push.
     */
    @Override
    public void onConfigurationChanged(Application app, Configuration configuration) {

    }

    /**
     * Reads MEIZU_APP_ID and drops its first character, so a stored "a123" becomes "123". Any
     * failure is caught and yields an empty string: missing meta-data throws, and so does a
     * missing entry, because getString returns null and substring then throws.
     */
    public String getMizuAppID() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("MEIZU_APP_ID");
            key = key.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
            key = "";
        }
        return key;
    }

    /**
     * Returns MEIZU_APP_KEY untrimmed. A missing entry gives null, while missing meta-data throws
     * inside the try and leaves the empty default.
     */
    public String getMizuAppKey() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("MEIZU_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Same lookup pattern for OPPO_APP_KEY: null when the entry is absent, empty when the
     * meta-data cannot be read.
     */
    public String getOppoAppKey() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("OPPO_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public String getOppoAppSecret() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("OPPO_APP_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Channel passed to UMConfigure.init, with the same null-or-empty fallback as the other
     * untrimmed getters.
     */
    public String getUmengAppChannel() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public String getUmengAppKey() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public String getUmengAppMessageSecrectKey() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Like getMizuAppID, this method and getXiaoMiAppKey strip the first character and return an
     * empty string on any failure, so callers only need an emptiness check.
     */
    public String getXiaoMiAppID() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("XIAOMI_APPID");
            key = key.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
            key = "";
        }
        return key;
    }

    public String getXiaoMiAppKey() {
        ApplicationInfo appInfo;
        String key = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("XIAOMI_APP_KEY");
            key = key.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
            key = "";
        }
        return key;
    }

    /**
     * Configures and registers the PushAgent, then the vendor channels. app must be a
     * BaseApplication, or the cast throws ClassCastException.
     */
    private void initUpush(final Application app) {

        final PushAgent pushAgent = PushAgent.getInstance(app);
        // Created before the handlers below are installed, because dealWithCustomMessage posts
        // through this field.
        mHandler = new Handler(app.getMainLooper());
        final BaseApplication baseApplication = (BaseApplication) app;


        pushAgent.setNotificationPlaySound(0);
        pushAgent.setNotificationPlayLights(0);
        pushAgent.setNotificationPlayVibrate(0);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {

                // Posting to the main-looper handler runs click tracking and onNotify on the main
                // thread, whichever thread calls this method.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(app.getApplicationContext()).trackMsgClick(msg);
                        baseApplication.onNotify(context, msg.title, msg.custom);
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {

                AppLog.logDebug(TAG, "UmengMessageHandler getNotification : title:" + msg.title + " ticker:" + msg.ticker);

                // When foreground display is off, which is the case outside debug mode (see
                // below), a broadcast carries the title and custom payload to
                // ForegroundMessageReciever, which decides whether to act. The notification is
                // still built and returned afterwards.
                if (!pushAgent.getNotificationOnForeground()) {
                    // 发送扩散广播 , 是否显示dialog
                    Intent i = new Intent();
                    i.setAction("com.mibetro.push.umeng.ForegroundMessage");
                    // setPackage restricts delivery of the broadcast to receivers inside this app.
                    i.setPackage(mContext.getPackageName());
                    i.putExtra("title", msg.title);
                    i.putExtra("custom", msg.custom);
                    baseApplication.sendBroadcast(i);
                }

                // BaseApplication may supply a custom layout for the message's builder_id; a null
                // result falls back to the SDK's default notification.
                RemoteViews remoteViews = baseApplication.buildRemoteViews(msg.builder_id, msg.title, msg.text);
                if (remoteViews != null) {
                    Notification.Builder b = new Notification.Builder(context);
                    b.setContent(remoteViews)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setTicker(msg.ticker)
                            .setAutoCancel(true);
                    return b.getNotification();
                } else {
                    return super.getNotification(context, msg);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        // Tapping a notification with a custom action forwards its title and custom payload to
        // BaseApplication.onLaunch.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                baseApplication.onLaunch(context, msg.title, msg.custom);
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        // Foreground notifications are shown only in debug mode; otherwise getNotification sends
        // the broadcast above.
        pushAgent.setNotificationOnForeground(baseApplication.isDebugMode());
        // The resource package name is overridden only when a process suffix is set; a null or
        // empty suffix keeps the SDK default.
        if (!TextUtils.isEmpty(baseApplication.getProcessSuffix())) {
            pushAgent.setResourcePackageName(baseApplication.getProcessSuffix());
        }
        // The registration result is only logged and the token is not kept here;
        // UmengPusher.getDeviceToken later reads it through getRegistrationId.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                AppLog.logDebug(TAG, "push init ok : " + deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                AppLog.logDebug(TAG, "push init err :  " + errorCode + "  " + errorMessage);
            }
        });

        // Vendor credentials are read after Umeng registration. Xiaomi, Meizu and Oppo register
        // only when both of their values are non-empty, while Huawei and Vivo register
        // unconditionally.
        String miAppID = getXiaoMiAppID();
        String miAppKey = getXiaoMiAppKey();
        String mizuAppID = getMizuAppID();
        String mizuAppKey = getMizuAppKey();
        String oppoAppKey = getOppoAppKey();
        String oppoAppSecret = getOppoAppSecret();
        if (!TextUtils.isEmpty(miAppID) && !TextUtils.isEmpty(miAppKey)) {
            MiPushRegistar.register(mContext, miAppID, miAppKey);
        }

        // The cast needs mContext to be the Application. getInstance passes the application
        // context, but the public constructor accepts any Context.
        HuaWeiRegister.register((Application) mContext);
        if (!TextUtils.isEmpty(mizuAppID) && !TextUtils.isEmpty(mizuAppKey)) {
            // The meta-data is read again here through the same getters, rather than reusing the
            // values checked above.
            MeizuRegister.register(mContext, getMizuAppID(), getMizuAppKey());
        }
        if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret)) {
            OppoRegister.register(mContext, oppoAppKey, oppoAppSecret);
        }
        VivoRegister.register(mContext);
    }

    @Override
    public void onCreate(Application app) {
        // Initialises UMConfigure only if no earlier caller has, using the manifest key, channel
        // and message secret, then turns SDK logging off. This runs before initUpush, so the push
        // agent set up there finds the SDK already configured.
        if (!UMConfigure.getInitStatus()) {
            UMConfigure.init(app, getUmengAppKey(), getUmengAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, getUmengAppMessageSecrectKey());
            UMConfigure.setLogEnabled(false);
        }
        initUpush(app);
        // Each activity creation reports onAppStart to the PushAgent; the other lifecycle
        // callbacks are empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                PushAgent.getInstance(mContext).onAppStart();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Termination and memory callbacks need no push-specific work and are left empty.
     */
    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onLowMemory(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int level) {
    }
}
