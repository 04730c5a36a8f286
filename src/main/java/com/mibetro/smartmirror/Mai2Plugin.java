/*
 * Describes one mirror model to the SmartMirror base class through a lazily built singleton whose
 * overrides return constants, except the display name, which is looked up in string resources
 * through the stored application context.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2Plugin extends SmartMirror {

    private static final String TAG = "Mai2Plugin";

    private static Mai2Plugin sInstance;

    /**
     * Keeps only the application context, so the singleton never retains whatever shorter-lived
     * context the first caller passed.
     */
    private Mai2Plugin(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call constructs the instance; later calls reuse it and ignore their context
     * argument.
     */
    public static Mai2Plugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2Plugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "70mai2SmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_70mai2_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        // The same simple icon as Mai6Plugin.
        return R.mipmap.sm_ic_mai_young_simple_device_icon;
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
        deviceType.setModule(14001);
        deviceType.setType(14);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM0003A01";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
