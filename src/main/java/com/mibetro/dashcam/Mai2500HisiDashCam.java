/*
 * Describes one dash cam model as a singleton built on first request. Its overrides return fixed
 * drawable ids, false for BLE and 4G, category 0, order index 9 and one supported device type, and
 * it switches on offline wheel path support. The channel passed to setDeviceChannel is stored for
 * getChannel and is the only state that changes. The display name comes from DashCamUtils, keyed
 * by TAG.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2500HisiDashCam extends DashCam {
    private static final String TAG = "Mai2500HisiDashCam";

    private static Mai2500HisiDashCam sInstance;

    /**
     * Null until setDeviceChannel is called.
     */
    private Long mChannel;

    private Mai2500HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so only one instance is ever created. Contexts passed after the first call are
     * not used.
     */
    public synchronized static Mai2500HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2500HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2500;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
    }

    @Override
    public String getPluginName() {
        // Uses getPlugin, which returns TAG, as the name key.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The device type is ignored, and the stored channel is overwritten each time.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public List<DeviceType> supportList() {
        // Module 41002 of type 41, in a list newly allocated per call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(41002);
        deviceType.setType(41);
        list.add(deviceType);
        return list;
    }

    /**
     * Of the optional feature switches, this is the only one this class overrides.
     */
    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }
}
