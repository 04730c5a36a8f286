/*
 * Describes one dash cam model as a lazily created singleton whose constructor also initializes
 * BluetoothManager with a logger that forwards BLE log lines to AppLog. Because the constructor is
 * private and is called only from getInstance, this class performs that initialization at most
 * once. The other overrides return fixed drawable ids, category 1, order index 9, and true for
 * BLE, 4G and several feature switches. setDeviceChannel and getChannel share the single mutable
 * channel field.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai1500HisiDashCam extends DashCam {
    private static final String TAG = "Mai1500HisiDashCam";

    private static Mai1500HisiDashCam sInstance;

    /**
     * Null until setDeviceChannel stores a value.
     */
    private Long mChannel;

    private Mai1500HisiDashCam(Context context) {
        super(context);
        // Any exception from Bluetooth setup is caught and dropped, so construction still finishes
        // and getInstance still returns an instance.
        try {
            // The anonymous logger maps each BleLog level onto the matching AppLog call: d goes to
            // debug, e to error and w to warn, with tag and message passed through unchanged.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String message) {
                    AppLog.logDebug(tag, message);
                }

                @Override
                public void e(String tag, String message) {
                    AppLog.logError(tag, message);
                }

                @Override
                public void w(String tag, String message) {
                    AppLog.logWarn(tag, message);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized, so two threads racing on the first call cannot both run the constructor and
     * initialize Bluetooth twice. Later context arguments are ignored.
     */
    public synchronized static Mai1500HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1500HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1500;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1500;
    }

    @Override
    public String getPluginName() {
        // The key passed is getPlugin, which returns TAG.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The device type is ignored, and each call replaces the stored channel.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1500_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public boolean support4G() {
        return true;
    }

    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public List<DeviceType> supportList() {
        // One entry, module 42001 of type 42. A fresh list is built per call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(42001);
        deviceType.setType(42);
        list.add(deviceType);
        return list;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }
}
