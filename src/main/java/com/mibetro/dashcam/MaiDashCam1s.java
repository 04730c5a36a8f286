/*
 * Publishes the fixed traits of one dash cam model to the DashCam framework through a single
 * shared instance. Those traits are the module and type it matches, plugin key, looked-up display
 * name, drawable ids, category and order, with BLE and 4G both reported as unsupported. Apart from
 * these constants it holds only the channel, which setDeviceChannel writes and getChannel returns
 * to every holder of the singleton.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiDashCam1s extends DashCam {
    private static final String TAG = MaiDashCam1s.class.getSimpleName();

    private static MaiDashCam1s sInstance;
    private Long mChannel;

    private MaiDashCam1s(Context context) {
        super(context);
    }

    /**
     * The class lock guarantees one instance even under concurrent first access. Only the initial
     * Context is kept.
     */
    public static synchronized MaiDashCam1s getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiDashCam1s(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new single-item list per call keeps callers from sharing or corrupting one another's
        // result.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(27001);
        dt.setType(27);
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
        return "MAIDashCam1s";
    }

    @Override
    public String getPluginName() {
        // The name comes from the getPlugin key via mContext, so editing the key changes the
        // resolved name.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0008;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1s_simple_device_icon;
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
        // The type is ignored, and the value, even null, simply replaces the shared channel.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
