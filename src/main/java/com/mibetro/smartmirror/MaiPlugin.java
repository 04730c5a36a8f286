/*
 * Describes one mirror model to the SmartMirror base class from a lazily made singleton whose
 * overrides return constants, the name coming from string resources via the stored application
 * context, and it alone declares two supported module and type pairs.
 */
package com.mibetro.smartmirror;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiPlugin extends SmartMirror {

    private static final String TAG = "MaiPlugin";

    private static MaiPlugin sInstance;

    private MaiPlugin(Context context) {
        // Keeps the application context so the long-lived instance holds no shorter-lived caller
        // context.
        mContext = context.getApplicationContext();
    }

    /**
     * Builds the instance on the first call and returns it to every later caller, ignoring their
     * context argument.
     */
    public static MaiPlugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiPlugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "70maiSmartMirror";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.sm_70mai_plugin_name);
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.sm_ic_mai_simple_device_icon;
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
        deviceType.setModule(1001);
        deviceType.setType(1);
        supportList.add(deviceType);

        DeviceType deviceType2 = new DeviceType();
        deviceType2.setModule(0);
        deviceType2.setType(0);
        supportList.add(deviceType2);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "WM0001";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }
}
