/*
 * Describes one dash cam model to the DashCam framework using a single instance built on first
 * request. It returns constants for its module and type, plugin key, display name, drawables, a
 * category of 2 and an order index of 8, and it answers true for externalGpsModule and false for
 * BLE and 4G. Besides these fixed answers it keeps only a channel, set through setDeviceChannel
 * and read through getChannel, and that channel is shared by everyone using the singleton.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiMirrorDashCam extends DashCam {
    private static final String TAG = MaiHisiMirrorDashCam.class.getSimpleName();


    private static MaiHisiMirrorDashCam sInstance;
    private Long mChannel;

    private MaiHisiMirrorDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized on the class, so parallel first calls still produce one object. Contexts passed
     * after the first are ignored.
     */
    public static synchronized MaiHisiMirrorDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiMirrorDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new single-entry list is created per call, so modifying the result never affects later
        // calls.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(18001);
        dt.setType(18);
        dts.add(dt);
        return dts;
    }

    @Override
    public boolean externalGpsModule() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 2;
    }

    @Override
    public int getOrderIndex() {
        return 8;
    }

    @Override
    public String getPlugin() {
        return "MAIHisiMirrorDashCam";
    }

    @Override
    public String getPluginName() {
        // The name is found through mContext with the getPlugin key, so the key determines the
        // name shown.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0006;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_mirror_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_mirror_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_mirror_snapshot_device;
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
        // The type is not used. Any channel, including null, replaces the stored one, and
        // getChannel returns null until the first call.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
