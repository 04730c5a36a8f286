/*
 * Static helpers shared by the tire-pressure plugins. They map between plugin keys, display names
 * and device-name prefixes, find the plugin for a stored device or a device type, open the main
 * screen, and decide whether a numeric device id is supported. Two plugin keys are recognized,
 * "MaiTirePressure" and "MaiTirePressureExternal". Lookups by key throw IllegalArgumentException
 * for any other key, while lookups by device name or type return null. No state is held; stored
 * data goes through DatabaseService.
 */
package com.mibetro.tirepressure.plugin;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.ReflectUtils;
import com.mibetro.tirepressure.MaiTirePressure;
import com.mibetro.tirepressure.MaiTirePressureExternal;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.ActivityBackgroundMonitor;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.ui.activity.MainActivity;

import java.io.File;
import java.util.List;

public class TirePressureUtils {

    public static void removeDevice(Context context, String companyName) {
        // The argument is passed to DatabaseService as the type whose stored devices are all
        // deleted.
        DatabaseService.getInstance(context).deleteDevicesByType(companyName);
    }

    /**
     * Opens the main screen for the given device.
     */
    public static void openDeviceActivity(Context context, String command) {
        // The background monitor is started before the launch, on every call.
        ActivityBackgroundMonitor.getInstance(context).start();
        Intent intent = new Intent();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The command argument is delivered to the screen as its "deviceId" extra.
        intent.putExtra("deviceId", command);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static IPlatformPlugin getPluginForDevice(Context context, String deviceId) {
        // With no stored device the result is null; otherwise the stored type and module go to
        // findPlugin, which may also return null.
        DBDevice dbDevice = DatabaseService.getInstance(context).loadDevice(deviceId);
        if (dbDevice != null) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(dbDevice.getModule());
            deviceType.setType(dbDevice.getType());
            return findPlugin(context, deviceType);
        } else {
            return null;
        }
    }

    public static String getPluginNameByDeviceName(String deviceName) {
        // This is a substring test, not a prefix test, and t01 is checked first; a null name
        // throws NullPointerException.
        if (deviceName.contains("70mai_t01_")) {
            return "MaiTirePressure";
        }
        if (deviceName.contains("70mai_t02_")) {
            return "MaiTirePressureExternal";
        }
        return null;
    }

    /**
     * Returns the display name of the plugin with the given key.
     */
    public static String getPluginName(Context context, String pluginKey) {
        String pluginName = null;
        // Each key maps to its string resource, so the display name follows the device locale.
        if ("MaiTirePressure".equals(pluginKey)) {
            pluginName = context.getString(R.string.tp_mai_plugin_name);
        } else if ("MaiTirePressureExternal".equals(pluginKey)) {
            pluginName = context.getString(R.string.tp_mai_external_plugin_name);
        } else {
            throw new IllegalArgumentException(pluginKey + " is not an available device!");
        }
        return pluginName;
    }

    /**
     * Returns the plugin instance that supports the given device type.
     */
    public static IPlatformPlugin findPlugin(Context context, DeviceType deviceType) {
        IPlatformPlugin plugin = null;
        // MaiTirePressure is checked first, so a type present in both support lists resolves to
        // it; matching relies on DeviceType.equals.
        if (MaiTirePressure.getInstance(context).supportList().contains(deviceType)) {
            plugin = MaiTirePressure.getInstance(context);
        } else if (MaiTirePressureExternal.getInstance(context).supportList().contains(deviceType)) {
            plugin = MaiTirePressureExternal.getInstance(context);
        }
        return plugin;
    }

    public static String getOtaDirectory() {
        // Gives a relative path, "ota/tirepressure" with Android's "/" separator.
        return "ota" + File.separator + "tirepressure";
    }

    /**
     * Returns the device name prefix of the given plugin.
     */
    public static String getDeviceNamePrefix(String pluginName) {
        // This is the inverse of getPluginNameByDeviceName for the two known keys.
        String deviceName = null;
        if ("MaiTirePressure".equals(pluginName)) {
            deviceName = "70mai_t01_";
        } else if ("MaiTirePressureExternal".equals(pluginName)) {
            deviceName = "70mai_t02_";
        } else {
            throw new IllegalArgumentException(pluginName + " is not an available device!");
        }
        return deviceName;
    }

    public static void postAutoRefresh(Context context) {
        // Posts the fixed string to the "auto_refresh" bus channel; the context argument is not
        // used.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static boolean isNewDeviceVersion(Long channel) {
        // A null channel counts as old. The bound is inclusive: 32001001 gives true and 32001000
        // gives false.
        if (channel == null) {
            return false;
        }
        return channel >= 32001001L;
    }

    public static boolean removeBond(BluetoothDevice device) {
        // A null device or one that is not bonded returns false without attempting anything.
        if (device == null || device.getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        Boolean result = false;
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is called
            // reflectively; any exception leaves result false.
            result = (Boolean) ReflectUtils.invokeMethod(device.getClass().getName(), device, "removeBond", new Class[0], new Object[0]);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isDeviceSupported(long deviceId, IPlatformPlugin plugin) {
        // type and module are encoded in the leading digits of the id
        DeviceType deviceType = new DeviceType();
        // Integer division splits the id: 12345678 gives type 12 and module 12345.
        deviceType.setType((int) (deviceId / 1000000));
        deviceType.setModule((int) (deviceId / 1000));

        boolean isSupported = false;
        // First gate: the derived type must equal one entry of the plugin's supportList.
        for (DeviceType supportType : plugin.supportList()) {
            if (supportType.equals(deviceType)) {
                isSupported = true;
                break;
            }
        }
        if (!isSupported) {
            return false;
        }

        List<Pair<DeviceType, List<Long>>> overWriteSupportList = plugin.getOverWriteSupportList();
        // A null or empty override list means every id of a supported type passes.
        if (overWriteSupportList != null && overWriteSupportList.size() > 0) {
            for (Pair<DeviceType, List<Long>> pair : overWriteSupportList) {
                // The first pair whose type matches decides. A non-empty id list allows only the
                // exact ids it holds, while a null or empty list allows all ids of that type.
                if (pair.first.equals(deviceType)) {
                    if (pair.second != null && pair.second.size() > 0) {
                        isSupported = false;
                        for (Long supportModel : pair.second) {
                            // Whole ids are compared, so 12345678 passes only if 12345678 is in
                            // the list.
                            if (deviceId == supportModel) {
                                isSupported = true;
                                break;
                            }
                        }
                        return isSupported;
                    } else {
                        return true;
                    }
                }
            }
            // When overrides exist but none names this type, the id is rejected even though it
            // passed supportList.
            return false;
        }
        return true;
    }

}
