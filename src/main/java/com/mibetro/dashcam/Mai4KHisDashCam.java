/*
 * Supplies the DashCam framework with the fixed description of one model. That description covers
 * its module and type pair, the plugin key, a display name resolved from that key, drawable
 * resources, category and order, plus no BLE or 4G. A single instance is created on first request
 * and reused, so the channel stored by setDeviceChannel is visible to everyone who later calls
 * getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai4KHisDashCam extends DashCam {
    private static final String TAG = Mai4KHisDashCam.class.getSimpleName();

    private static Mai4KHisDashCam sInstance;
    private Long mChannel;

    private Mai4KHisDashCam(Context context) {
        super(context);
    }

    /**
     * Class-level synchronization makes the null check and construction atomic. Any Context after
     * the first is discarded.
     */
    public static synchronized Mai4KHisDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4KHisDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh list holding one DeviceType is returned per call, so callers may modify it
        // freely.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(35001);
        dt.setType(35);
        dts.add(dt);
        return dts;
    }


    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getPlugin() {
        // The key is spelled differently from the class name, and it is exactly what getPluginName
        // passes on for the name lookup.
        return "MAI4KHisiDashCam";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0011;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_4k_simple_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_4k_snapshot_device;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // The type parameter is ignored. Whatever channel arrives, including null, replaces the
        // shared value, and reads return null before any set.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }
}
