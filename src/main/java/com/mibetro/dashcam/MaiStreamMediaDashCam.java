/*
 * Registers one dash cam model with the DashCam framework through a lazily built, process-wide
 * instance. The instance reports fixed values for its module and type, plugin key, display name,
 * drawables, a category of 2 and an order index of -1, and it lists BLE and 4G as unsupported. The
 * channel stored by setDeviceChannel is its only changing state, and because the instance is
 * shared, every getChannel caller reads the same value.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiStreamMediaDashCam extends DashCam {
    private static final String TAG = MaiStreamMediaDashCam.class.getSimpleName();


    private static MaiStreamMediaDashCam sInstance;
    private Long mChannel;

    private MaiStreamMediaDashCam(Context context) {
        super(context);
    }

    /**
     * Guarded by the class lock so at most one instance exists. Only the first Context passed in
     * is used, and later ones are ignored.
     */
    public static synchronized MaiStreamMediaDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiStreamMediaDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new list holding one DeviceType on each call, so callers get independent
        // copies.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(30001);
        dt.setType(30);
        dts.add(dt);
        return dts;
    }

    @Override
    public int getDashCamCategory() {
        return 2;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public String getPlugin() {
        return "MAIStreamMediaDashCam";
    }

    @Override
    public String getPluginName() {
        // Resolves the name from the getPlugin key via mContext, so that key must match the name
        // data.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0009;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_stream_media_simple_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_stream_media_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot;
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
        // Ignores the type and stores the given channel, null included, overwriting the shared
        // value.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }
}
