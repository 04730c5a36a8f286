/*
 * Opens the tire pressure screen for one sub-device of a dash cam. It reads the device and
 * sub-device IDs from the extras and loads the sub-device's cached JSON from the local database,
 * keyed by the MD5 of both IDs. That JSON is parsed into contentBeans, and the activity throws if
 * nothing was loaded. It then sets MainActivity's static connection fields and mac, depending on
 * BLE support. Finally it attaches WifiChangePresenter and adds TirePressureMainFragment only when
 * the fragment manager has not already restored one.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TirePressureMainActivity extends BaseActivity {

    /**
     * These extra keys are also written by WifiChangePresenter when it sends the user to
     * reconnect, so this screen can be reopened with the same IDs.
     */
    public static final String SUB_DEVICE_ID_EXTRA = "subDeviceId";
    public static final String DEVICE_ID_EXTRA = "deviceId";
    /**
     * Read by WifiChangePresenter to rebuild the relaunch extras.
     */
    public String subDeviceId;
    public String deviceId;
    public String mac;
    public List<SubDevice.ContentBean> contentBeans;

    public static void launch(Context context, Bundle extra) {
        Intent intent = new Intent(context, TirePressureMainActivity.class);
        intent.putExtras(extra);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        AppLog.logDebug("sss","lunch: ssss");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentLayout(R.layout.dc_activity_tire_pressure);
        DeviceDbService dbService = DeviceDbService.getInstance(this);
        deviceId = getIntent().getStringExtra(DEVICE_ID_EXTRA);
        subDeviceId = getIntent().getStringExtra(SUB_DEVICE_ID_EXTRA);
        DBDevice dbDevice = dbService.loadDevice(deviceId);
        if (subDeviceId != null) {
            // The database key is the MD5 hex of the two IDs joined with no separator. For
            // example, deviceId "D1" and subDeviceId "S1" give md5Hex("D1S1").
            String contentSignature = CryptoUtils.md5Hex(deviceId + subDeviceId);
            DBSubDeviceInfo subDeviceInfo = dbService.loadSubDeviceInfo(contentSignature);
            if (subDeviceInfo != null && !TextUtils.isEmpty(subDeviceInfo.getContent())) {
                // An anonymous TypeToken subclass keeps the generic List element type, so Gson can
                // build SubDevice.ContentBean objects.
                Type type = new TypeToken<List<SubDevice.ContentBean>>() {
                }.getType();
                contentBeans = JsonUtil.fromJson(subDeviceInfo.getContent(), type);
                AppLog.logError("sss","===> : TirePressureMainActivity   mContentBeanList  size===="+contentBeans.size());
            }
        }
        // Reached with null when there is no subDeviceId extra, no stored row, empty content, or
        // JSON that parses to null.
        if (contentBeans == null) {
            throw new RuntimeException("subDevice do not exist");
        }
        // This uses the same rule as WifiChangePresenter. BLE-capable cams use the Wi-Fi public
        // key and Wi-Fi MAC. Others use the connect key, with the device ID as mac. dbDevice must
        // exist, or this line throws.
        if (DashCamManager.getInstance(this)
                .findDashCamByType(dbDevice.getType(), dbDevice.getModule()).supportBLE()) {
            MainActivity.connectKey = null;
            MainActivity.wifiPublicKey = dbDevice.getWifiPublicKey();
            mac = dbDevice.getWifiMac();
        } else {
            MainActivity.connectKey = dbDevice.getConnectKey();
            MainActivity.wifiPublicKey = null;
            mac = dbDevice.getDeviceId();
        }
        // An observer added during onCreate is still sent ON_CREATE, so the presenter's onCreate
        // runs before its onResume registers the receiver.
        getLifecycle().addObserver(new WifiChangePresenter(this, deviceId));
        TirePressureMainFragment fragment = findFragment(TirePressureMainFragment.class);
        // After the activity is recreated, the fragment manager restores the fragment, so a new
        // one is added only when none is found.
        if (fragment == null) {
            fragment = TirePressureMainFragment.newInstance();
            loadRootFragment(R.id.container, (SupportFragment) fragment);
        }
    }
}
