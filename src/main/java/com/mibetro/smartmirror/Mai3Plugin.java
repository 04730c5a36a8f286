/*
 * Gives the SmartMirror base class the fixed identity of one mirror model via a singleton; every
 * override returns a constant except the name, which is resolved from resources through the held
 * application context.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai3Plugin extends SmartMirror {

    private static final String TAG = "Mai3Plugin";

    private static Mai3Plugin sInstance;

    private Mai3Plugin(Context context) {
        // Holds the application context, not the caller's, because the instance lives as long as
        // the process.
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on first use and returns that same one afterwards, whatever context
     * later callers pass.
     */
    public static Mai3Plugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai3Plugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "70mai3SmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_70mai3_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.sm_ic_mai3_simple_device_icon;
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
        deviceType.setModule(15001);
        deviceType.setType(15);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM0003B01";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
