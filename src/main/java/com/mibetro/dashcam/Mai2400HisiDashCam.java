/*
 * Describes one dash cam model as a singleton created on first use. Its overrides return fixed
 * resource ids, false for BLE and 4G, category 0 and order index 9, along with a one-entry list of
 * supported device types. The channel set through setDeviceChannel is the only state that changes,
 * and getChannel returns it. The display name is fetched from DashCamUtils using the TAG string as
 * the key.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2400HisiDashCam extends DashCam {
    private static final String TAG = "Mai2400HisiDashCam";

    private static Mai2400HisiDashCam sInstance;

    /**
     * Null until setDeviceChannel is first called.
     */
    private Long mChannel;

    private Mai2400HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls produce one instance. Contexts passed after the first
     * call are ignored.
     */
    public synchronized static Mai2400HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2400HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2400;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2400;
    }

    @Override
    public String getPluginName() {
        // The lookup uses getPlugin, that is TAG, so the name follows that string.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Keeps only the channel; the device type is not read.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2400_snapshot_device;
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
        // Holds module 40001 of type 40 in a list that is freshly built on every call, so edits by
        // one caller are not seen by others.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(40001);
        deviceType.setType(40);
        list.add(deviceType);
        return list;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }
}
