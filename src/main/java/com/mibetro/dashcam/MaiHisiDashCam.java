/*
 * Describes one dash cam model to the DashCam framework as a lazily created singleton returning
 * constants. Those constants are the module and type it matches, plugin key, display name,
 * drawables, category and order, and it reports true for externalGpsModule and no BLE or 4G. The
 * channel saved by setDeviceChannel is the only state that changes, and since there is one
 * instance, all getChannel callers see the same value.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiDashCam extends DashCam {
    private static final String TAG = MaiHisiDashCam.class.getSimpleName();

    private static MaiHisiDashCam sInstance;
    private Long mChannel;

    private MaiHisiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized creation ensures one instance. Only the first Context ever reaches the
     * constructor, and later arguments are ignored.
     */
    public static synchronized MaiHisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Allocates a fresh one-element list per call, so changes made by one caller stay local.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(16001);
        dt.setType(16);
        dts.add(dt);
        return dts;
    }

    @Override
    public boolean externalGpsModule() {
        return true;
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
        return "MAIHisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The lookup is keyed by the getPlugin string, so changing that string changes the
        // displayed name.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0005;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_simple_device_icon;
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
        // The type argument is not read. The incoming channel, even null, overwrites the shared
        // value, and before any call getChannel yields null.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
