package com.mibetro.airpurifier.ble;

import com.mibetro.midrive.base.config.TimeConstants;

import java.util.UUID;

/**
 * Collects the fixed values of the two purifier plugins: database name, plugin keys, module and
 * type ids, advertising-name prefixes, GATT UUID strings, server API paths, result and status
 * codes, and action strings. Four lookup methods take a plugin key and return the matching prefix
 * or UUID. Any other key, including null, falls back to literals equal to the MAI values, so an
 * unrecognised plugin behaves like the first one.
 */
public class BleConstants extends TimeConstants {

    public static final String DB_NAME = "AirPurifier_db";

    public static final String MAI_PLUGIN_NAME = "MaiAirPurifier";
    public static final String MAI2_PLUGIN_NAME = "Mai2AirPurifier";

    public static final long MAI_MODULE_TYPE_ID = 17001001L;
    /**
     * MAI_MODULE and MAI_TYPE are the pair that MaiAirPurifier.supportList puts into its one
     * DeviceType.
     */
    public static final int MAI_MODULE = 17001;
    public static final int MAI_TYPE = 17;
    public static final long MAI2_MODULE_TYPE_ID = 19001001L;
    public static final int MAI2_MODULE = 19001;
    public static final int MAI2_TYPE = 19;

    /**
     * Advertising-name prefixes, one per plugin, chosen by getAdvertisingPrefix.
     */
    public static final String MAI_ADV_NAME_PREFIX = "70mai_c01_";
    public static final String MAI_SERVICE_UUID = "13148000-1000-9000-7000-301291E21220";
    public static final String MAI_CHARACTERISTIC_UUID = "13148001-1000-9000-7000-301291E21220";
    public static final String MAI_DESCRIPTOR_UUID = "13148003-1000-9000-7000-301291E21220";

    public static final String MAI2_ADV_NAME_PREFIX = "70mai_c02_";
    /**
     * The MAI2 UUID strings are textually identical to the MAI ones, so the service,
     * characteristic and descriptor lookups give the same UUID for either plugin.
     */
    public static final String MAI2_SERVICE_UUID = "13148000-1000-9000-7000-301291E21220";
    public static final String MAI2_CHARACTERISTIC_UUID = "13148001-1000-9000-7000-301291E21220";
    public static final String MAI2_DESCRIPTOR_UUID = "13148003-1000-9000-7000-301291E21220";

    /**
     * Relative request paths, each beginning with a slash and carrying no host.
     */
    public static final String PATH_CHECK_NEW_ROM = "/versionApi/V2/checkNewRomFromApp";
    public static final String PATH_ADD_UPDATE_DEVICE = "/offlineDeviceApi/V2/addUpdateDevice";
    public static final String PATH_DELETE_DEVICE = "/offlineDeviceApi/V2/deleteDevice";
    public static final String PATH_GET_DEVICE_DETAIL = "/offlineDeviceApi/V2/getDeviceDetail";
    public static final String PATH_BIND_ACCOUNT = "/offlineDeviceApi/V2/offlineDeviceBindAccountCar";
    public static final String PATH_DEBIND_ACCOUNT = "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar";
    public static final String PATH_REPORT_DEVICE_STATUS = "/offlineDeviceApi/V2/reportDeviceStatus";
    public static final String PATH_REPORT_STATISTICS = "/offlineDeviceApi/V2/reportOfflineDeviceStatistics";

    /**
     * Negative result codes from -1 to -6, kept separate from the non-negative byte status codes
     * below.
     */
    public static final int RESULT_ERROR_1 = -1;
    public static final int RESULT_ERROR_2 = -2;
    public static final int RESULT_ERROR_3 = -3;
    public static final int RESULT_ERROR_4 = -4;
    public static final int RESULT_ERROR_5 = -5;
    public static final int RESULT_ERROR_6 = -6;


    /**
     * Status codes 0 to 6, typed as byte.
     */
    public static final byte STATUS_CODE_0 = 0;
    public static final byte STATUS_CODE_1 = 1;
    public static final byte STATUS_CODE_2 = 2;
    public static final byte STATUS_CODE_3 = 3;
    public static final byte STATUS_CODE_4 = 4;
    public static final byte STATUS_CODE_5 = 5;
    public static final byte STATUS_CODE_6 = 6;
    /**
     * Each call parses the string again with UUID.fromString and returns a new UUID object; the
     * equals checks are made on the constant, so a null pluginName reaches the fallback rather
     * than throwing.
     */
    public static UUID getCharacteristicUuid(String pluginName){
        if (MAI_PLUGIN_NAME.equals(pluginName)){
            return UUID.fromString(MAI_CHARACTERISTIC_UUID);
        } else if (MAI2_PLUGIN_NAME.equals(pluginName)){
            return UUID.fromString(MAI2_CHARACTERISTIC_UUID);
        }else {
            return UUID.fromString("13148001-1000-9000-7000-301291E21220");
        }
    }

    /**
     * Returns a prefix string rather than a UUID; the fallback literal matches
     * MAI_ADV_NAME_PREFIX.
     */
    public static String getAdvertisingPrefix(String pluginName){
        if (MAI_PLUGIN_NAME.equals(pluginName)){
            return MAI_ADV_NAME_PREFIX;
        } else if (MAI2_PLUGIN_NAME.equals(pluginName)){
            return MAI2_ADV_NAME_PREFIX;
        }else {
            return "70mai_c01_";
        }
    }

    /**
     * The fallback literal is the same string as MAI_SERVICE_UUID.
     */
    public static UUID getServiceUuid(String pluginName){
        if (MAI_PLUGIN_NAME.equals(pluginName)){
            return UUID.fromString(MAI_SERVICE_UUID);
        } else if (MAI2_PLUGIN_NAME.equals(pluginName)){
            return UUID.fromString(MAI2_SERVICE_UUID);
        }else {
            return UUID.fromString("13148000-1000-9000-7000-301291E21220");
        }
    }

    /**
     * The fallback literal is the same string as MAI_DESCRIPTOR_UUID.
     */
    public static UUID getDescriptorUuid(String pluginName){
        if (MAI_PLUGIN_NAME.equals(pluginName)){
            return UUID.fromString(MAI_DESCRIPTOR_UUID);
        } else if (MAI2_PLUGIN_NAME.equals(pluginName)){
            return UUID.fromString(MAI2_DESCRIPTOR_UUID);
        }else {
            return UUID.fromString("13148003-1000-9000-7000-301291E21220");
        }
    }
    /**
     * Action strings namespaced under the application id, one for returning to the main screen and
     * one for returning to the app.
     */
    public static final String ACTION_BACK_TO_MAIN = "com.mibetro.airpurifier.backto.main";
    public static final String ACTION_BACK_TO_APP = "com.mibetro.airpurifier.backto.app";
}
