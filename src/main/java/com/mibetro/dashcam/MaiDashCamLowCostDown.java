/*
 * Tells the DashCam framework how to recognise and present one dash cam model, using one instance
 * built on demand. Fixed answers cover its module and type, plugin key, display name, drawables,
 * category and an order index of -1, and BLE and 4G are reported absent. The channel passed to
 * setDeviceChannel is kept on that single instance and returned by getChannel, so it is shared
 * program-wide.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiDashCamLowCostDown extends DashCam {

    private static final String TAG = MaiDashCamLowCostDown.class.getSimpleName();


    private static MaiDashCamLowCostDown sInstance;
    private Long mChannel;

    private MaiDashCamLowCostDown(Context context) {
        super(context);
    }

    /**
     * Construction happens once under the class lock. The Context from the first caller is kept
     * and later ones are ignored.
     */
    public static synchronized MaiDashCamLowCostDown getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiDashCamLowCostDown(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Every call allocates a new list with one entry, so returned lists are independent of
        // each other.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(29001);
        dt.setType(29);
        dts.add(dt);
        return dts;
    }


    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public String getPlugin() {
        return "MaiDashCamLowCostDown";
    }

    @Override
    public String getPluginName() {
        // Uses the getPlugin key with mContext to find the display name, so the key and name
        // resources must match.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0010;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_mailowcost_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_snapshot_device;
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
        // Ignores the type and stores whatever channel is given, null included. The value reads as
        // null until set.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
