/*
 * Describes one mirror model to the SmartMirror base class through a single shared instance whose
 * overrides return constant values, apart from the name, which is read from string resources
 * through the stored application context.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJPlugin extends SmartMirror {

    private static final String TAG = "MJPlugin";

    private static MJPlugin sInstance;

    /**
     * Stores the application context rather than the caller's, so the long-lived singleton keeps
     * no narrower context alive.
     */
    private MJPlugin(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Builds the instance on the first call only; later calls return that same object and ignore
     * their context argument.
     */
    public static MJPlugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJPlugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MJSmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_mj_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.sm_ic_mj_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.sm_ic_mj_device_small_icon;
    }

    @Override
    public int getSmartMirrorCategory() {
        return 1;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(7001);
        deviceType.setType(7);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM0002";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
