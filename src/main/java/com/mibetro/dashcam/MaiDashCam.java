/*
 * Describes one dash cam model to the DashCam framework through a lazily created singleton. That
 * object returns fixed values for its module and type, plugin key, display name, config key,
 * drawables, category and order, and it reports no BLE or 4G. It is the only class in this group
 * that overrides getConfigKey. The channel set through setDeviceChannel is the one mutable field
 * and is shared across all users.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiDashCam extends DashCam {
    private static final String TAG = MaiDashCam.class.getSimpleName();

    private static MaiDashCam sInstance;
    private Long mChannel;

    private MaiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so racing first calls cannot create two instances. The first Context supplied
     * is retained, and later ones are ignored.
     */
    public static synchronized MaiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new one-entry list every time, so no caller can alter another's result.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(8001);
        dt.setType(8);
        dts.add(dt);
        return dts;
    }


    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public String getPlugin() {
        return "MAIDashCam";
    }

    @Override
    public String getPluginName() {
        // Resolves the name from mContext using the getPlugin key, so both must stay consistent
        // for the lookup.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getConfigKey() {
        return "DR0002";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0002;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_snapshot_device;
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
        // Stores the channel regardless of type, and null included. getChannel reads null until
        // the first call.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
