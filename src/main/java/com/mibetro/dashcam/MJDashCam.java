/*
 * Plugin for one dash-cam model, kept as a lazily created singleton whose construction registers
 * it with DashCamManager through the base constructor. It declares a single supported pair, type 6
 * with module 6001, which scopes all the base class's database queries and notification checks. It
 * reads its config under the key DR0001. BLE and 4G are both off, so adding a device uses the
 * guided non-BLE flow and the snapshot uses the plain layout. getChannel returns whatever
 * setDeviceChannel last stored, and null before that.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJDashCam extends DashCam {
    private static final String TAG = "MJDashCam";

    private static MJDashCam sInstance;
    private Long mChannel;

    /**
     * Synchronized so that concurrent first calls create, and register, only one instance.
     */
    public static synchronized MJDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJDashCam(context);
        }
        return sInstance;
    }

    private MJDashCam(Context context) {
        super(context);
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 1;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0001;
    }

    @Override
    public String getPlugin() {
        return "MJDashCam";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext,getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mj_snapshot_device;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long deviceChannel) {
        mChannel = deviceChannel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> typeTsys = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(6001);
        deviceType.setType(6);
        typeTsys.add(deviceType);
        return typeTsys;
    }

    @Override
    public String getConfigKey() {
        return "DR0001";
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }
}
