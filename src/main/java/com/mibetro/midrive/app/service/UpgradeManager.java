/*
 * Tracks the latest app version information and whether the upgrade badge has been dismissed under
 * two flags, caching both as JSON in preferences. Version data comes from the cached
 * "saved.ota.info" entry at construction, from a server check in initUpgradeInfo, or from a caller
 * through resetUpgradeInfo. The last two persist it and, unless every device is already up to
 * date, load or create the dismissal record and send a local broadcast so listeners can refresh.
 * hasCardeviceUpgradeNoti and removeCardeviceUpgradeNoti read and update that record by flag, and
 * static helpers pull package details out of a VersionForAllDevice.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.versionapi.ApiCheckNewVersion4App;
import com.mibetro.midrive.app.model.UpgradeNotify;
import com.mibetro.midrive.app.model.VersionForAllDevice;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.PreferenceUtils;

public class UpgradeManager {

    /**
     * Preference key for the dismissal record; the reads below use the same string as a literal,
     * so both must change together.
     */
    public static final String SH_KEY_UPGRADE_NOTI = "upgrade_notify";

    private Context mContext;

    /**
     * Null until a cached entry exists or a response arrives.
     */
    private VersionForAllDevice mVersionForAllDevice;

    /**
     * Stays null until initUpgradeInfo or resetUpgradeInfo handles a version that is not new on
     * all devices; while it is null, badge queries return false and removals do nothing.
     */
    private UpgradeNotify mUpgradeNotify;

    private Handler mHandler;

    /**
     * Restores version data from the preference cache; an empty entry leaves mVersionForAllDevice
     * null.
     */
    private UpgradeManager(Context context) {
        this.mContext = context;
        String versionString = (String) PreferenceUtils.getPreference(
                mContext.getApplicationContext(), "saved.ota.info", "");
        if (!TextUtils.isEmpty(versionString)) {
            mVersionForAllDevice = JSON.parseObject(versionString,
                    VersionForAllDevice.class);
        }
    }

    private static UpgradeManager Instance = null;

    /**
     * Creates the single instance from the application context on first use; later calls ignore
     * their argument.
     */
    public static UpgradeManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new UpgradeManager(context.getApplicationContext());
        }
        return Instance;
    }

    public VersionForAllDevice getVersionForAllDevice() {
        return mVersionForAllDevice;
    }

    /**
     * 
     * @Description:获取升级相关信息，缓存在本地
     */
    public void initUpgradeInfo() {
        // The check runs asynchronously; the cache, the record and the broadcast are updated only
        // in onResponse.
        ApiCheckNewVersion4App mApiCheckNewVersion4App = new ApiCheckNewVersion4App(
                mContext, new ResponseHandler<VersionForAllDevice>() {

                    @Override
                    public void onResponse(VersionForAllDevice response) {
                        // The response is cached before the badge logic runs, so a later start can
                        // restore it in the constructor.
                        PreferenceUtils
                                .putPreference(mContext.getApplicationContext(),
                                        "saved.ota.info",
                                        JSON.toJSONString(response));
                        mVersionForAllDevice = response;
                        // Badge state is touched only when not every device is on the new version.
                        if (!mVersionForAllDevice.getAllDeviceNew()) {
                            String notiString = (String) PreferenceUtils
                                    .getPreference(mContext, "upgrade_notify", "");
                            // An empty stored record leaves whatever record was already in memory.
                            if (!TextUtils.isEmpty(notiString)) {
                                mUpgradeNotify = JSON.parseObject(
                                        notiString, UpgradeNotify.class);
                            }
                            // Same version as the stored record: the dismissal flags are kept, and
                            // a broadcast goes out unless both places were already dismissed.
                            if (mUpgradeNotify != null
                                    && mUpgradeNotify.getVersion().equals(
                                            mVersionForAllDevice.getNewVersionNumber())) {// 版本号相同
                                if (mUpgradeNotify.isTabUpgradeNoticed() && mUpgradeNotify.isUsercenterUpgradeNoticed()) {

                                } else {
                                    LocalBroadcastManager.getInstance(mContext)
                                            .sendBroadcast(new Intent("com.mibetro.midrive.app.have.upgrade"));
                                }
                            } else {
                                // A new version, or no record at all, replaces the record, which
                                // drops earlier dismissals; it is stored and then announced.
                                mUpgradeNotify = new UpgradeNotify();
                                mUpgradeNotify.setVersion(mVersionForAllDevice.getNewVersionNumber());
                                PreferenceUtils.putPreference(mContext, SH_KEY_UPGRADE_NOTI, JSON.toJSONString(mUpgradeNotify));
                                LocalBroadcastManager.getInstance(mContext)
                                        .sendBroadcast(new Intent("com.mibetro.midrive.app.have.upgrade"));
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(int error, String msg) {
                        // Errors are only logged, so cached version data and the record stay as
                        // they were.
                        AppLog.logDebug("ApiCheckNewVersion4App :: " + msg);
                    }
                });
        // The request carries the current user's token from LoginManager.
        mApiCheckNewVersion4App.request(LoginManager.getInstance()
                .getUserToken().getToken());
    }

    /**
     * 
     * @Description: 更新data
     * @param response
     */
    public void resetUpgradeInfo(VersionForAllDevice response) {
        // Applies supplied version data with the same steps as the server response; response must
        // be non-null because getAllDeviceNew is called on it.
        PreferenceUtils
                .putPreference(mContext.getApplicationContext(),
                        "saved.ota.info",
                        JSON.toJSONString(response));
        mVersionForAllDevice = response;
        if (!mVersionForAllDevice.getAllDeviceNew()) {
            String notiString = (String) PreferenceUtils
                    .getPreference(mContext, "upgrade_notify", "");
            if (!TextUtils.isEmpty(notiString)) {
                mUpgradeNotify = JSON.parseObject(notiString, UpgradeNotify.class);
            }
            if (mUpgradeNotify != null
                    && mUpgradeNotify.getVersion().equals(
                            mVersionForAllDevice.getNewVersionNumber())) {// 版本号相同
                if (mUpgradeNotify.isTabUpgradeNoticed()
                        && mUpgradeNotify.isUsercenterUpgradeNoticed()) {

                } else {
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent("com.mibetro.midrive.app.have.upgrade"));
                }
            } else {
                mUpgradeNotify = new UpgradeNotify();
                mUpgradeNotify.setVersion(mVersionForAllDevice.getNewVersionNumber());
                PreferenceUtils.putPreference(mContext,
                        SH_KEY_UPGRADE_NOTI,
                        JSON.toJSONString(mUpgradeNotify));
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent("com.mibetro.midrive.app.have.upgrade"));
            }
        }
    }

    /**
     * 
     * @Description: 是否需要小红点
     * @param flag
     * @return boolean
     */
    public boolean hasCardeviceUpgradeNoti(int flag) {
        // Flag 0 reads the tab dismissal and flag 1 the user-center one; for example, a record
        // with only the tab dismissed gives false for 0 and true for 1, and any other flag gives
        // false.
        if (flag == 0) {
            if (mUpgradeNotify != null) {
                return !mUpgradeNotify.isTabUpgradeNoticed();
            }
        } else if (flag == 1) {
            if (mUpgradeNotify != null) {
                return !mUpgradeNotify.isUsercenterUpgradeNoticed();
            }
        }
        return false;
    }

    /**
     * 
     * @Description: 去掉小红点
     * @param flag
     */
    public void removeCardeviceUpgradeNoti(int flag) {
        // Only the first dismissal per flag writes the record and broadcasts; repeat calls and
        // unknown flags change nothing.
        if (mUpgradeNotify != null) {
            if (flag == 0) {
                if (!mUpgradeNotify.isTabUpgradeNoticed()) {
                    mUpgradeNotify.setTabUpgradeNoticed(true);
                    PreferenceUtils.putPreference(mContext, SH_KEY_UPGRADE_NOTI, JSON.toJSONString(mUpgradeNotify));
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent("com.mibetro.midrive.app.have.upgrade"));
                }
            } else if (flag == 1) {
                if (!mUpgradeNotify.isUsercenterUpgradeNoticed()) {
                    mUpgradeNotify.setUsercenterUpgradeNoticed(true);
                    PreferenceUtils.putPreference(mContext, SH_KEY_UPGRADE_NOTI, JSON.toJSONString(mUpgradeNotify));
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent("com.mibetro.midrive.app.have.upgrade"));
                }
            }
        }
    }

    /**
     * 
     * @Description: 获取升级包url
     * @return String
     */
    public static String getPackageUrl(VersionForAllDevice mInfo) {
        // Prefers the full app version object and falls back to the package object; null when both
        // are absent or mInfo is null.
        if (mInfo != null && mInfo.getVersionserviceAppversion() != null) {
            return mInfo.getVersionserviceAppversion().getPackageURL();
        } else if (mInfo != null
                && mInfo.getVersionserviceAppversionPackage() != null) {
            return mInfo.getVersionserviceAppversionPackage().getPackageURL();
        } else {
            return null;
        }
    }

    /**
     * 
     * @Description: 获取需要更新的包的总大小
     * @return 0 为无需要更新的包
     */
    public static long getPackageTotalSize(VersionForAllDevice mInfo) {
        // Uses the same order of preference as getPackageUrl.
        if (mInfo != null && mInfo.getVersionserviceAppversion() != null) {
            return mInfo.getVersionserviceAppversion().getPackageSize();
        } else if (mInfo != null
                && mInfo.getVersionserviceAppversionPackage() != null) {
            return mInfo.getVersionserviceAppversionPackage().getPackageSize();
        } else {
            return 0;
        }
    }
    
    /**
     * 
     * @Description: 获取升级包名
     * @return String
     */
    public static String getPackageVersionName(VersionForAllDevice mInfo) {
        // Reads the new version number directly, whichever package object is present.
        if (mInfo != null) {
            return mInfo.getNewVersionNumber();
        } else {
            return null;
        }
    }
    
    /**
     * 
     * @Description:获取增量包基础包的包名称
     * @return String
     */
    public static String getBasePackageVersionName(VersionForAllDevice mInfo) {
        // Reads only the package object, because only it carries the base version the delta
        // applies to.
        if (mInfo != null && mInfo.getVersionserviceAppversionPackage() != null) {
            return mInfo.getVersionserviceAppversionPackage().getUpgradeVersionNumber();
        } else {
            return null;
        }
    }

    /**
     * 
     * @Description: 获取push时间戳
     * @return long
     */
    public static long getPackagePushTime(VersionForAllDevice mInfo) {
        // Stays 0 when there is no version data or neither package object is present.
        long pushTime = 0;
        if (mInfo != null && mInfo.getVersionserviceAppversion() != null) {
            pushTime = mInfo.getVersionserviceAppversion()
                    .getPublishTimeStamp();
        } else if (mInfo != null
                && mInfo.getVersionserviceAppversionPackage() != null) {
            pushTime = mInfo.getVersionserviceAppversionPackage()
                    .getPublishTimeStamp();
        }
        return pushTime;
    }

    /**
     * 
     * @Description: 获取升级包MD5
     * @return String
     */
    public static String getPackageMD5(VersionForAllDevice mInfo) {
        String md5 = null;
        if (mInfo != null && mInfo.getVersionserviceAppversion() != null) {
            md5 = mInfo.getVersionserviceAppversion().getMd5Code();
        } else if (mInfo != null
                && mInfo.getVersionserviceAppversionPackage() != null) {
            md5 = mInfo.getVersionserviceAppversionPackage().getMd5Code();
        }
        // Normalises the checksum to upper case, so "ab12" becomes "AB12"; null or empty values
        // are returned unchanged.
        if (!TextUtils.isEmpty(md5)) {
            md5 = md5.toUpperCase();
        }
        return md5;
    }

    /**
     * 
     * @Description: 获取备注
     * @return String[]
     */
    public static String[] getPackageRemark(VersionForAllDevice mInfo) {
        // Null when there is no remark; otherwise one entry per line, so "a\nb" gives {"a", "b"}.
        String[] res = null;
        if (mInfo != null && mInfo.getVersionserviceAppversion() != null) {
            String remark = mInfo.getVersionserviceAppversion().getRemark();
            if (!TextUtils.isEmpty(remark)) {
                res = remark.split("\n");
            }
        } else if (mInfo != null
                && mInfo.getVersionserviceAppversionPackage() != null) {
            String remark = mInfo.getVersionserviceAppversionPackage()
                    .getRemark();
            if (!TextUtils.isEmpty(remark)) {
                res = remark.split("\n");
            }
        }
        return res;
    }
}
