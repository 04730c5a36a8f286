/*
 * Initializes the Umeng common SDK and configures the WeChat, Weibo and QQ share platforms when
 * the application is created. Every app id, key, secret and channel is read from the application's
 * manifest meta-data. Each getter looks up one meta-data key through PackageManager and falls back
 * to a default when the lookup throws; the QQ id and the Weibo id and key also lose their first
 * two characters. onCreate calls UMConfigure.init once, then passes the values to PlatformConfig
 * together with a file provider authority built from the package name.
 */
package com.mibetro.midrive.share;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class SnsManagerApplicationAgent extends IApplicationAgent {
    private static final String TAG = SnsManagerApplicationAgent.class.getSimpleName();

    /**
     * Context used for every meta-data lookup; getInstance stores the application context here.
     */
    private Context mContext;
    private static SnsManagerApplicationAgent sInstance;

    public SnsManagerApplicationAgent(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the one shared instance under synchronization. Later calls ignore their
     * context argument.
     */
    public static synchronized SnsManagerApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SnsManagerApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns QQ_APP_ID with its first two characters removed; for example, a stored "ab1234"
     * becomes "1234". A value of two characters or fewer is returned as is. If the lookup throws,
     * for instance because metaData is null when the manifest has none, "unkown" is returned.
     */
    public String getQQAppID() {
        String result = "unkown";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("QQ_APP_ID", "unkown");
            if (result.length() > 2)
                result = result.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Unlike getQQAppID, this returns the key whole, with nothing cut off.
     */
    public String getQQAppKey() {
        String result = "unkown";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("QQ_APP_KEY", "unkown");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Bundle.getString without a default returns null when UMENG_CHANNEL is absent, so this can
     * return null. The empty string is returned only when the lookup throws.
     */
    public String getUmengAppChannel() {
        String result = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same lookup as getUmengAppChannel, for UMENG_APPKEY; the result is null if the key is
     * absent.
     */
    public String getUmengAppKey() {
        String result = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same lookup, for UMENG_MESSAGE_SECRET; onCreate passes the result as the last argument of
     * UMConfigure.init.
     */
    public String getUmengAppMessageSecrectKey() {
        String result = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Applies the same two-character cut as getQQAppID to WEIBO_APP_ID.
     */
    public String getWBAppID() {
        String result = "unkown";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("WEIBO_APP_ID", "unkown");
            if (result.length() > 2)
                result = result.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Applies the same two-character cut to WEIBO_APP_KEY.
     */
    public String getWBAppKey() {
        String result = "unkown";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("WEIBO_APP_KEY", "unkown");
            if (result.length() > 2)
                result = result.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * WEIXING_APP_ID is returned whole. Keys are looked up exactly as spelled here, so the
     * manifest meta-data must use the same spelling.
     */
    public String getWXAppID() {
        String result = "unkown";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("WEIXING_APP_ID", "unkown");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * WEIXING_APP_KEY is returned whole and becomes the WeChat secret given to
     * PlatformConfig.setWeixin.
     */
    public String getWXAppKey() {
        String result = "unkown";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("WEIXING_APP_KEY", "unkown");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

	@Override
	public void onConfigurationChanged(Application app, Configuration newConfig) {
	}

	@Override
	public void onCreate(Application app) {
        if (!UMConfigure.getInitStatus()) {//判断标识是防止多次初始化
            // A missing UMENG_APPKEY or UMENG_CHANNEL reaches init as null, because those getters
            // have no default.
            UMConfigure.init(app, getUmengAppKey(), getUmengAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, getUmengAppMessageSecrectKey()); //sdk初始化
            UMConfigure.setLogEnabled(false); //关闭日志
        }
        // packageName comes from BaseApplication's context, not from app or mContext. All three
        // file provider authorities below are packageName + ".fileprovider"; for example, a.b
        // gives a.b.fileprovider.
        String packageName = BaseApplication.getAppContext().getApplicationInfo().packageName;
        // 配置需要分享的相关平台
        /* 设置微信的appId和AppSecret */
        PlatformConfig.setWeixin(getWXAppID(), getWXAppKey());
        PlatformConfig.setWXFileProvider(packageName + ".fileprovider");
        /* 设置新浪微博的appId和appSecret */
        PlatformConfig.setSinaWeibo(getWBAppID(), getWBAppKey(), "https://www.sharehost.example");
        PlatformConfig.setSinaFileProvider(packageName + ".fileprovider");
        /* QQ和Qzone appId appKey */
        getQQAppID();
        getQQAppKey();
        // Registers the trimmed QQ id together with the untrimmed QQ key.
        PlatformConfig.setQQZone(getQQAppID(), getQQAppKey());
        PlatformConfig.setQQFileProvider(packageName + ".fileprovider");
	}

    /**
     * Like onConfigurationChanged, the remaining lifecycle callbacks do nothing.
     */
    @Override
    public void onLowMemory(Application app) {
    }

    @Override
    public void onTerminate(Application app) {
    }

    @Override
    public void onTrimMemory(Application app, int level) {
    }

}
