/*
 * Describes one mirror model to the SmartMirror base class via a lazily created singleton with
 * constant answers, and it alone among these plugins has its own small icon and a category of 0.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai5Plugin extends SmartMirror {

    private static final String TAG = "Mai5Plugin";

    private static Mai5Plugin sInstance;

    private Mai5Plugin(Context context) {
        // Keeps the application context so the singleton does not pin the caller's context.
        mContext = context.getApplicationContext();
    }

    /**
     * Constructs on the first call only; later calls return the existing instance and ignore their
     * context.
     */
    public static Mai5Plugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai5Plugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "70mai5SmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_70mai5_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.sm_70mai5_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.sm_70mai5_device_small_icon;
    }

    @Override
    public int getSmartMirrorCategory() {
        return 0;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(21001);
        deviceType.setType(21);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM0004";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
