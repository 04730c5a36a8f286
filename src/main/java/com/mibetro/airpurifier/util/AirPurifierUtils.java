/*
 * Static helpers for the air purifier module. They map a stored device to the plugin singleton
 * whose support list holds its type and module, open the main screen for a device and give display
 * names for plugin IDs. They also turn per-speed run counters into usage and runtime figures and
 * unbond Bluetooth devices. Device lookups go through the DatabaseService singleton.
 */
package com.mibetro.airpurifier.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.mibetro.airpurifier.Mai2AirPurifier;
import com.mibetro.airpurifier.MaiAirPurifier;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BackgroundMonitor;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.ui.activity.MainActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.ReflectUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class AirPurifierUtils {

    public static void forgetDevice(Context context, String deviceId) {
        DatabaseService.getInstance(context).deleteDevicesByType(deviceId);
    }

    public static void openMainActivity(Context context, String deviceId) {
        // Background listening is started on every call, before the screen opens.
        BackgroundMonitor.getInstance(context).startListening();
        Intent intent = new Intent();
        // A non-Activity context has no task to launch into, and startActivity throws without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns null both when the device isn't stored and when no plugin supports its type and
     * module.
     */
    public static IPlatformPlugin getPluginForDevice(Context context, String deviceId) {
        DBDevice device = DatabaseService.getInstance(context).loadDevice(deviceId);
        if (device != null) {
            DeviceType type = new DeviceType();
            type.setModule(device.getModule());
            type.setType(device.getType());
            return findPlugin(context, type);
        } else {
            return null;
        }
    }

    /**
     * Only MaiAirPurifier and Mai2AirPurifier are known. Any other ID, including null, throws
     * IllegalArgumentException.
     */
    public static String getPluginName(Context context, String pluginId) {
        if ("MaiAirPurifier".equals(pluginId)) {
            return context.getString(R.string.ap_mai_plugin_name);
        } else if ("Mai2AirPurifier".equals(pluginId)) {
            return context.getString(R.string.ap_mai2_plugin_name);
        } else {
            throw new IllegalArgumentException(pluginId + " is not an available device!");
        }
    }

    public static IPlatformPlugin findPlugin(Context context, DeviceType type) {
        // MaiAirPurifier is checked first, so it wins if both support lists contain the type;
        // contains matches by DeviceType's equals.
        if (MaiAirPurifier.getInstance(context).supportList().contains(type)) {
            return MaiAirPurifier.getInstance(context);
        }
        if (Mai2AirPurifier.getInstance(context).supportList().contains(type)) {
            return Mai2AirPurifier.getInstance(context);
        }
        return null;
    }

    public static String getOtaDirectory() {
        // Relative path built with the platform separator, e.g. ota/airpurifier where the
        // separator is a slash.
        return "ota" + File.separator + "airpurifier";
    }

    public static void postAutoRefresh(Context context) {
        // postValue delivers on the main thread, and if several posts come before delivery, only
        // the latest is kept.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    /**
     * Each counter is doubled, divided by 60, divided by its speed's total (420, 360, 300) and
     * scaled to percent; each term is rounded on its own. Example: speed3=6300, others 0 gives
     * 12600/60=210, 210/420=0.5, so 50. The sum is not capped at 100.
     */
    public static int calculateUsagePercent(int speed3,int speed2, int speed1) {
        return (int) Math.round(speed3 * 2 / 60.0 / 420.0 * 100.0) +
                (int) Math.round(speed2 * 2 / 60.0 / 360.0 * 100.0) +
                (int) Math.round(speed1 * 2 / 60.0 / 300.0 * 100.0);
    }

    public static boolean unpairDevice(BluetoothDevice device) {
        Boolean returnValue = false;

        // A null device or one that isn't bonded returns false without any attempt.
        if (device == null || device.getBondState() == BluetoothDevice.BOND_NONE) {
            return returnValue;
        }

        try {
            // removeBond is not public API, so it is called by reflection; an exception leaves the
            // result false.
            returnValue = (Boolean) ReflectUtils.invokeMethod(device.getClass().getName(), device, "removeBond", new Class[0], new Object[0]);

        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * Each counter times 2 is multiplied by 10, 20 or 30 (speed3, speed2, speed1) and divided by
     * 60, and the total is rounded up to two decimals. Example: speed3=3, others 0 gives 60/60 =
     * 1.00.
     */
    public static Double calculateRuntime(int speed3, int speed2, int speed1) {
        return (new BigDecimal(speed3 * 2 * 10 / 60.0 + speed2 * 2 * 20 / 60.0 + speed1 * 2 * 30 / 60.0)).setScale(2, RoundingMode.UP).doubleValue();
    }

    public static boolean isNewFirmware(Long firmwareVersionMinor) {
        // A null value counts as not new. Values of 32001001 and above count as new.
        if (firmwareVersionMinor == null) {
            return false;
        }
        return firmwareVersionMinor >= 32001001;
    }

    public static boolean isSupportedModel(String model) {
        return false;
    }
}
