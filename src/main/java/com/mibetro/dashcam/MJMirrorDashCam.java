/*
 * Describes one dash cam model as a process-wide DashCam singleton. getInstance creates the object
 * once, and the overrides answer fixed queries with drawable ids, BLE and 4G flags, a category
 * number and an order index. The only mutable state is the channel, which setDeviceChannel writes
 * and getChannel reads. The display name is looked up through DashCamUtils, keyed by the class tag
 * that getPlugin returns.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJMirrorDashCam extends DashCam {
    private static final String TAG = "MJMirrorDashCam";

    private static MJMirrorDashCam sInstance;

    /**
     * Null until setDeviceChannel is first called, so getChannel can return null.
     */
    private Long mChannel;

    private MJMirrorDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls still build just one instance. Only the first
     * call's context reaches the constructor; the context passed on later calls is ignored.
     */
    public synchronized static MJMirrorDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJMirrorDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0003;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_mirror_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        // The lookup key is getPlugin, which is TAG, so renaming TAG changes which name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The device type argument is not consulted. Each call overwrites the previous channel,
        // including with null.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mj_mirror_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_mirror_device_small_icon;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public int getDashCamCategory() {
        return 2;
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
        // Builds a new list on each call, so a caller that edits it does not affect later results.
        // It holds one entry: module 13001 of type 13.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(13001);
        deviceType.setType(13);
        list.add(deviceType);
        return list;
    }

    @Override
    public int getOrderIndex() {
        return 4;
    }
}
