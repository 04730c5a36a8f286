/*
 * A singleton that describes one purifier plugin: its plugin key, its display name, its icons and
 * category, and the single module/type pair it supports. It also remembers the device channel last
 * passed to setDeviceChannel. Every getter returns a fixed value or resolves it through the stored
 * application context, so getInstance must be called with a context before any of them.
 */
package com.mibetro.airpurifier;

import android.content.Context;

import com.mibetro.airpurifier.ble.BleConstants;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiAirPurifier extends AirPurifier {

    private static final String TAG = "MaiAirPurifier";

    private static MaiAirPurifier sInstance;

    private Long mChannel;

    private MaiAirPurifier(Context context) {
        // Holds the application context rather than the caller's context, so the long-lived
        // singleton does not keep a shorter-lived context such as an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static MaiAirPurifier getInstance(Context context) {
        // The first call creates the instance, and later calls return it unchanged, ignoring
        // whatever context they pass.
        if (sInstance == null) {
            sInstance = new MaiAirPurifier(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return BleConstants.MAI_PLUGIN_NAME;
    }

    @Override
    public String getPluginName() {
        return AirPurifierUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 in place of a resource id, unlike the simple and small icon getters.
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ap_mai_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ap_mai_device_small_icon;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list is built on each call, holding one entry that pairs MAI_MODULE (17001) with
        // MAI_TYPE (17).
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(BleConstants.MAI_MODULE);
        deviceType.setType(BleConstants.MAI_TYPE);
        list.add(deviceType);
        return list;
    }

    @Override
    public int getAirPurifierCategory() {
        return 1;
    }

    @Override
    public int getCategoryIcon() {
        return R.mipmap.ap_mai_simple_device_icon;
    }

    @Override
    public String getCategoryName() {
        return mContext.getString(R.string.ap_mai_category);
    }

    @Override
    public int getOrderIndex() {
        return 7;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is ignored, and each call overwrites the single stored channel;
        // getChannel returns null until this has run once.
        mChannel = channel;
    }
}
