/*
 * Registers one dash cam model with the DashCam framework as a process-wide singleton whose
 * answers are fixed literals: module and type, plugin key, display name, drawables, category and
 * order. It reports no BLE or 4G support and reports true for supportOfflineWheelPath. The one
 * piece of changing state is the channel set through setDeviceChannel, which every holder of the
 * instance sees through getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2800HisiDashCam extends DashCam {

    private static final String TAG = Mai2800HisiDashCam.class.getSimpleName();

    private static Mai2800HisiDashCam sInstance;
    private Long mChannel;

    private Mai2800HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Lazy creation under the class lock yields exactly one instance. The Context passed on the
     * first call is the one kept, and later contexts are dropped.
     */
    public static synchronized Mai2800HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2800HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns its own new single-element list, so mutating the result cannot change
        // what later calls return.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(39001);
        dt.setType(39);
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
        return "Mai2800HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The display name is resolved from the getPlugin key, so renaming that key changes which
        // name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2800;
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
        // Overwrites the shared channel without looking at the type, so the last caller wins. Null
        // is stored as is.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }
}
