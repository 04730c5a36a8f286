/*
 * Plugin for a second dash-cam model, kept as a lazily created singleton that registers with
 * DashCamManager through the base constructor. Its single supported pair is type 6 with module
 * 6002, which keeps its devices apart from MJDashCam's module 6001 in every scoped query. BLE and
 * 4G are off, so it uses the guided non-BLE add flow and the plain snapshot layout. getConfigKey
 * is not overridden here, so config parsing uses the inherited key. getChannel returns the value
 * last passed to setDeviceChannel, and null before that.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJDashCam1s extends DashCam {
    private static final String TAG = "MJDashCam1s";

    private static MJDashCam1s sInstance;
    private Long mChannel;

    /**
     * Synchronized so that concurrent first calls create and register a single instance.
     */
    public static synchronized MJDashCam1s getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJDashCam1s(context);
        }
        return sInstance;
    }

    private MJDashCam1s(Context context) {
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
        return R.mipmap.dc_device_illustration_dr0004;
    }

    @Override
    public String getPlugin() {
        return "MJDashCam1s";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext,getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_1s_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_midrv2_snapshot_device;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long deviceChannel) {
        mChannel = deviceChannel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> typeTsys = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(6002);
        deviceType.setType(6);
        typeTsys.add(deviceType);
        return typeTsys;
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
