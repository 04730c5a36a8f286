/*
 * Holds fixed names, IDs and strings for the tire pressure module, and adds them to those
 * inherited from TimeConstants. The four UUID getters turn the service and characteristic strings
 * into UUID objects on every call, so callers get a fresh object each time. The other members are
 * plain values: database names, package IDs, device name prefixes, request paths, error codes,
 * flag bytes and action strings.
 */
package com.mibetro.tirepressure.protocol;

import com.mibetro.midrive.base.config.TimeConstants;

import java.util.UUID;

public class TirePressureConstants extends TimeConstants {

    public static final String DB_NAME = "TirePressure_db";

    public static final String DB_NAME_MAIN = "MaiTirePressure";
    public static final String DB_NAME_EXTERNAL = "MaiTirePressureExternal";

    /**
     * Each long ID is the matching int ID times 1000 plus 1, and the short ID is 12001 divided by
     * 1000.
     */
    public static final long PACKAGE_ID_LONG_1 = 12001001;
    public static final int PACKAGE_ID_1 = 12001;
    public static final int PACKAGE_ID_SHORT_1 = 12;
    public static final long PACKAGE_ID_LONG_2 = 12002001;
    public static final int PACKAGE_ID_2 = 12002;

    public static final String DEVICE_NAME_PREFIX_T01 = "70mai_t01_";
    public static final String DEVICE_NAME_PREFIX_T02 = "70mai_t02_";

    /**
     * The UUID_ constants these getters read are compile-time constants, so declaring them below
     * the getters is fine.
     */
    public static UUID getWriteUuid() {
        return UUID.fromString(UUID_WRITE);
    }

    public static UUID getNotifyUuid() {
        return UUID.fromString(UUID_NOTIFY);
    }

    public static UUID getServiceUuid() {
        return UUID.fromString(UUID_SERVICE);
    }

    public static UUID getIndicateUuid() {
        return UUID.fromString(UUID_INDICATE);
    }

    public static final String UUID_SERVICE = "13147100-1000-9000-7000-301291E21220";
    public static final String UUID_NOTIFY = "13147101-1000-9000-7000-301291E21220";
    public static final String UUID_WRITE = "13147102-1000-9000-7000-301291E21220";
    public static final String UUID_INDICATE = "13147103-1000-9000-7000-301291E21220";

    public static final String PATH_CHECK_NEW_ROM = "/versionApi/V2/checkNewRomFromApp";

    public static final String PATH_ADD_UPDATE_DEVICE = "/offlineDeviceApi/V2/addUpdateDevice";
    public static final String PATH_DELETE_DEVICE = "/offlineDeviceApi/V2/deleteDevice";
    public static final String PATH_GET_DEVICE_DETAIL = "/offlineDeviceApi/V2/getDeviceDetail";
    public static final String PATH_BIND_ACCOUNT_CAR = "/offlineDeviceApi/V2/offlineDeviceBindAccountCar";
    public static final String PATH_DEBIND_ACCOUNT_CAR = "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar";
    public static final String PATH_REPORT_DEVICE_STATUS = "/offlineDeviceApi/V2/reportDeviceStatus";
    public static final String PATH_UPLOAD_STATUS_TRACK = "/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch";

    public static final String PATH_REPORT_OFFLINE_STATISTICS = "/offlineDeviceApi/V2/reportOfflineDeviceStatistics";

    /**
     * Error codes are negative, from -1 to -6.
     */
    public static final int ERROR_CODE_1 = -1;
    public static final int ERROR_CODE_2 = -2;
    public static final int ERROR_CODE_3 = -3;
    public static final int ERROR_CODE_4 = -4;
    public static final int ERROR_CODE_5 = -5;
    public static final int ERROR_CODE_6 = -6;

    /**
     * The flags run from 0 to 6 as bytes, and zero is one of the values.
     */
    public static final byte FLAG_0 = 0;
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    public static final byte FLAG_3 = 3;
    public static final byte FLAG_4 = 4;
    public static final byte FLAG_5 = 5;
    public static final byte FLAG_6 = 6;

    public static final String ACTION_BACK_TO_MAIN = "com.mibetro.tirepressure.backto.main";
    public static final String ACTION_BACK_TO_APP = "com.mibetro.tirepressure.backto.app";

}
