/*
 * Describes the high-model scooter plugin as one shared instance. It keeps the application context
 * and sets up the Bluetooth manager with a log adapter when it is built. It reports its name,
 * icons and the single module and device type it supports. Scanned QR codes go to a fresh
 * QrBindHandler together with this plugin.
 */
package com.mibetro.electricscooter;

import android.content.Context;

import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.electricscooter.ui.helper.BleLogAdapter;
import com.mibetro.electricscooter.ui.helper.QrBindHandler;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

public class ElectricScooterHighPlugin extends ElectricScooter {

    private static final String TAG = "ElectricScooterHighPlugin";

    private Long mChannel;

    private static ElectricScooterHighPlugin sInstance;

    /**
     * Private, so getInstance is the only way to build one. The application context is kept rather
     * than the caller's, so the long-lived singleton never holds a shorter-lived context. Any
     * exception from Bluetooth setup is dropped, so construction still completes.
     */
    private ElectricScooterHighPlugin(Context context) {
        mContext = context.getApplicationContext();
        try {
            BluetoothManager.init(mContext, new BleLogAdapter());
        } catch (Exception e) {
        }
    }

    /**
     * Created lazily on the first call; later calls return the same object and ignore their
     * context argument.
     */
    public static ElectricScooterHighPlugin getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ElectricScooterHighPlugin(context);
        }
        return sInstance;
    }

    @Override
    public String getPluginName() {
        // The display name is looked up from the plugin key that getPlugin returns.
        return ScooterUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.elst_mai2_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.elst_ic_mai_device_small;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getConfigKey() {
        return "";
    }

    @Override
    public boolean handleQRCode(Context context, String result, Action callback) {
        // A new handler is built on every scan and receives this plugin, so the bind flow can tell
        // which plugin the code was scanned for.
        return new QrBindHandler(context).handleScanResult(this, result, callback);
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(ScooterConstants.HIGH_MODULE_ID);
        deviceType.setType(ScooterConstants.HIGH_DEVICE_TYPE);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getPlugin() {
        // Same text as ScooterConstants.PLUGIN_NAME_HIGH, which other code can compare against.
        return "MaiHighElectriScooter";
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }

}
