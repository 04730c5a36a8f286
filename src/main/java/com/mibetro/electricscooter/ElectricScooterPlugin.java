/*
 * Describes the standard scooter plugin as one shared instance that holds the application context.
 * It reports its name, icons and the one module and device type it supports. Unlike the high-model
 * plugin, it sets up no Bluetooth manager and does not override QR handling.
 */
package com.mibetro.electricscooter;

import android.content.Context;

import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ElectricScooterPlugin extends ElectricScooter {

    private static final String TAG = "ElectricScooterPlugin";

    private Long mChannel;

    private static ElectricScooterPlugin sInstance;

    /**
     * Keeps the application context so the singleton never holds an activity or other short-lived
     * context.
     */
    private ElectricScooterPlugin(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Lazily created on the first call; later calls return the same object and ignore the context
     * passed in.
     */
    public static ElectricScooterPlugin getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ElectricScooterPlugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPluginName() {
        // The name is resolved from the key "MaiElectriScooter" that getPlugin returns.
        return ScooterUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.elst_mai_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.elst_ic_mai_device_small;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getConfigKey() {
        return "";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(ScooterConstants.MODULE_ID);
        deviceType.setType(ScooterConstants.DEVICE_TYPE);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getPlugin() {
        // Matches ScooterConstants.PLUGIN_NAME.
        return "MaiElectriScooter";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }

}
