/*
 * Reports one mirror model's fixed identity to the SmartMirror base class from a singleton; all
 * overrides return constants except the name, which comes from string resources through the
 * application context it keeps.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai4Plugin extends SmartMirror {

    private static final String TAG = "Mai4Plugin";

    private static Mai4Plugin sInstance;

    private Mai4Plugin(Context context) {
        // Uses the application context so the shared instance holds nothing tied to the caller's
        // lifetime.
        mContext = context.getApplicationContext();
    }

    /**
     * The first call builds the instance; each later call returns it unchanged and ignores its
     * argument.
     */
    public static Mai4Plugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4Plugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "70mai4SmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_70mai4_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.sm_ic_mai_etc_simple_device_icon;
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
        deviceType.setModule(14002);
        deviceType.setType(14);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM02V60g";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
