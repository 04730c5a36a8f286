/*
 * Supplies one mirror model's identity to the SmartMirror base class from a singleton; its
 * overrides return constants, the name being read from string resources through the stored
 * application context.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai6Plugin extends SmartMirror {

    private static final String TAG = "Mai6Plugin";

    private static Mai6Plugin sInstance;

    private Mai6Plugin(Context context) {
        // Retains the application context instead of the caller's, since the instance outlives any
        // single caller.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call creates the instance; later calls get the same object whatever context
     * they pass.
     */
    public static Mai6Plugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai6Plugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "70mai6SmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_70mai6_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        // The same simple icon as Mai2Plugin.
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
        deviceType.setModule(14004);
        deviceType.setType(14);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM0003C01";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
