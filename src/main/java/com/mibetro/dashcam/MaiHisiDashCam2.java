/*
 * Gives the DashCam framework the fixed profile of one dash cam model through a single reused
 * instance. The profile covers its module and type, plugin key, display name resolved from that
 * key, drawables, category and order, with no BLE or 4G support. Its only mutable field is the
 * channel, which setDeviceChannel assigns and getChannel returns, so every part of the program
 * holding the instance observes the same value.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiDashCam2 extends DashCam {
    private static final String TAG = MaiHisiDashCam2.class.getSimpleName();

    private static MaiHisiDashCam2 sInstance;
    private Long mChannel;

    private MaiHisiDashCam2(Context context) {
        super(context);
    }

    /**
     * The class lock makes check-and-create atomic. The first caller's Context is retained, and
     * later ones are not used.
     */
    public static synchronized MaiHisiDashCam2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiDashCam2(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Returns a newly built list with one entry, so callers cannot affect one another through
        // it.
        List<DeviceType> dts = new ArrayList<>();
        DeviceType dt = new DeviceType();
        dt.setModule(26001);
        dt.setType(26);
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
        return "MAIHisiDashCam2";
    }

    @Override
    public String getPluginName() {
        // Combines mContext with the getPlugin key to find the name, so the two stay linked.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0007;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi2_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi2_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi2_snapshot_device;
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
        // Stores the channel without regard to type, null included. The last write is what every
        // getChannel caller sees.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
