/*
 * Represents one dash cam model as a lazily created singleton whose overrides return fixed
 * resource ids, disabled BLE and 4G flags, category 1 and order index 9. It matches two module
 * numbers under one device type. Its only changing state is the channel, which is stored by
 * setDeviceChannel and read back by getChannel. The plugin name is resolved through DashCamUtils
 * from the TAG string.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai1300HisDashCam extends DashCam {
    private static final String TAG = "Mai1300HisDashCam";

    private static Mai1300HisDashCam sInstance;

    /**
     * Holds whatever setDeviceChannel last stored, and null before the first call.
     */
    private Long mChannel;

    private Mai1300HisDashCam(Context context) {
        super(context);
    }

    /**
     * The class lock makes creation happen once even under concurrent callers. A context given
     * after the first call never reaches the constructor.
     */
    public synchronized static Mai1300HisDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1300HisDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1300;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1300;
    }

    @Override
    public String getPluginName() {
        // Keyed by getPlugin, that is TAG, so the name depends on that exact string.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Only the channel is kept; the device type argument plays no part.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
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
        // Two entries share type 38 and differ only in module: 38002 is added first, then 38001.
        // The list is rebuilt on every call, so callers get their own copy to modify.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(38002);
        deviceType.setType(38);
        list.add(deviceType);
        DeviceType deviceType2 = new DeviceType();
        deviceType2.setModule(38001);
        deviceType2.setType(38);
        list.add(deviceType2);
        return list;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }
}
