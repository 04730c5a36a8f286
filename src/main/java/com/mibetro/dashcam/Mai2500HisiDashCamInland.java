/*
 * Describes one dash cam model to the DashCam framework through a single, lazily built instance
 * that answers fixed queries: its matching module and type, plugin key, display name, drawable
 * resources, category and order, and no BLE or 4G support. Its only mutable state is the channel
 * written by setDeviceChannel and read by getChannel, and every caller of the singleton shares it.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2500HisiDashCamInland extends DashCam {

    private static final String TAG = Mai2500HisiDashCamInland.class.getSimpleName();

    private static Mai2500HisiDashCamInland sInstance;
    private Long mChannel;

    private Mai2500HisiDashCamInland(Context context) {
        super(context);
    }

    /**
     * Synchronized on the class, so concurrent first calls still build only one object. Only the
     * first call's Context is kept, and later arguments are ignored.
     */
    public static synchronized Mai2500HisiDashCamInland getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2500HisiDashCamInland(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new one-entry list is built on each call, so a caller's edits to it never reach later
        // callers.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(41001);
        dt.setType(41);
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
        return "Mai2500HisiDashCamInland";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2500;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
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
        // The type argument is not consulted. The channel is stored as given, even null, and
        // getChannel returns null until this has run.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
