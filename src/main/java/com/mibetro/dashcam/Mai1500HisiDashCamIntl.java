/*
 * Represents one dash cam model as a lazily created singleton. It shares type 42, the illustration
 * and the icons with Mai1500HisiDashCam, but it matches module 42002, reports no 4G support and
 * supplies its own snapshot view layout. The private constructor initializes BluetoothManager
 * once, with a logger that forwards to AppLog, and ignores any exception from that setup. The
 * remaining overrides return fixed ids, flags, category 1 and order index 9, while
 * setDeviceChannel and getChannel share the channel field.
 */
package com.mibetro.dashcam;

import android.content.Context;
import android.view.LayoutInflater;

import com.mibetro.dashcam.ui.view.DashCamSnapshotView;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.AppLog;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai1500HisiDashCamIntl extends DashCam {
    private static final String TAG = "Mai1500HisiDashCamIntl";

    private static Mai1500HisiDashCamIntl sInstance;

    /**
     * Stays null until setDeviceChannel is called.
     */
    private Long mChannel;

    private Mai1500HisiDashCamIntl(Context context) {
        super(context);
        // The catch swallows every Exception from initialization, so the object is still created
        // when Bluetooth setup throws.
        try {
            // Each BleLog level is routed to its AppLog counterpart: d to logDebug, e to logError
            // and w to logWarn.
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
     * Guarded by the class lock so only one instance exists. The Bluetooth setup in the
     * constructor therefore runs at most once, and only the first context is used.
     */
    public synchronized static Mai1500HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1500HisiDashCamIntl(context);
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
        // Looks up the name with getPlugin, that is TAG, as the key.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Only the channel is stored; the device type argument is unused here.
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
        return false;
    }

    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public List<DeviceType> supportList() {
        // Module 42002 under the same type 42 that Mai1500HisiDashCam pairs with module 42001. The
        // list is created anew on each call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(42002);
        deviceType.setType(42);
        list.add(deviceType);
        return list;
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // Inflated with a null parent, so the view is not attached and the root's XML layout
        // parameters are not applied here. The cast requires the layout's root element to be a
        // DashCamSnapshotView; otherwise a ClassCastException is thrown.
        DashCamSnapshotView itemView = (DashCamSnapshotView) inflater.inflate(R.layout.dc_item_4g_snapshot_view_intl, null);
        return itemView;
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
