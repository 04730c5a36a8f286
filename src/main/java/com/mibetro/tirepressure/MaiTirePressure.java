/*
 * Registers one tire-pressure plugin variant as a lazily created singleton on top of TirePressure.
 * TAG serves as its plugin key, which drives the display-name lookup and every per-plugin database
 * query in the base class. It reports a single supported device type, with module 12001 and type
 * 12. The channel passed to setDeviceChannel is only held in memory and handed back by getChannel.
 */
package com.mibetro.tirepressure;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.tirepressure.plugin.TirePressureUtils;

import java.util.ArrayList;
import java.util.List;

public class MaiTirePressure extends TirePressure {

    private static final String TAG = "MaiTirePressure";

    private static MaiTirePressure sInstance;

    private Long mChannel;

    /**
     * Keeps the application context rather than the caller's, since the static instance lives
     * longer than any single screen.
     */
    private MaiTirePressure(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; every later call returns the same instance whatever
     * context it passes.
     */
    public static MaiTirePressure getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiTirePressure(context);
        }
        return sInstance;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return TirePressureUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.tp_mai_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.tp_mai_device_small_icon;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return 5;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(12001);
        type.setType(12);
        deviceTypeList.add(type);
        return deviceTypeList;
    }
}
