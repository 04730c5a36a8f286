/*
 * Gathers the scooter plugin's fixed values in one class, which also inherits the shared time
 * constants from TimeConstants. It holds GATT service and characteristic UUIDs and their pairings,
 * action strings, Bluetooth name prefixes, mode names, module and device-type ids, and relative
 * server paths. The UUID fields and the pair lists are built when the class is first loaded. The
 * strings and ints are compile-time constants, so other classes get their values inlined at
 * compile time and must be recompiled if a value here changes.
 */
package com.mibetro.electricscooter.common;

import android.util.Pair;

import com.mibetro.midrive.base.config.TimeConstants;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ScooterConstants extends TimeConstants {

    /**
     * CommandBuilder and SocketTaskFactory both take their log tag from EMPTY_STRING.
     */
    public static final String EMPTY_STRING = "";
    public static final String PLACEHOLDER_STRING_A = "";
    public static final String PLACEHOLDER_STRING_B = "";

    // GATT
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString(PLACEHOLDER_STRING_A);
    /**
     * Each characteristic UUID parses PLACEHOLDER_STRING_B and each service UUID parses
     * PLACEHOLDER_STRING_A. As a result, all characteristic fields hold equal values, and so do
     * both service fields.
     */
    public static final UUID PRIMARY_CHAR_UUID_A = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID PRIMARY_CHAR_UUID_B = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID PRIMARY_CHAR_UUID_C = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID SECONDARY_SERVICE_UUID = UUID.fromString(PLACEHOLDER_STRING_A);
    public static final UUID SECONDARY_CHAR_UUID_A = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID SECONDARY_CHAR_UUID_B = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID SECONDARY_CHAR_UUID_C = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID SECONDARY_CHAR_UUID_D = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID PRIMARY_CHAR_UUID_D = UUID.fromString(PLACEHOLDER_STRING_B);
    public static final UUID PRIMARY_CHAR_UUID_E = UUID.fromString(PLACEHOLDER_STRING_B);


    /**
     * Each pair is (service, characteristic). The lists are fixed-size views from Arrays.asList,
     * so add or remove throws UnsupportedOperationException, while set changes the one shared
     * list. This basic set holds two primary-service pairs, B before A.
     */
    public static final List<Pair<UUID, UUID>> BASIC_UUID_PAIRS = Arrays.asList(
            new Pair<>(PRIMARY_SERVICE_UUID, PRIMARY_CHAR_UUID_B),
            new Pair<>(PRIMARY_SERVICE_UUID, PRIMARY_CHAR_UUID_A));
    /**
     * The same two pairs in the same order, followed by E and then D, four in all.
     */
    public static final List<Pair<UUID, UUID>> EXTENDED_UUID_PAIRS = Arrays.asList(
            new Pair<>(PRIMARY_SERVICE_UUID, PRIMARY_CHAR_UUID_B),
            new Pair<>(PRIMARY_SERVICE_UUID, PRIMARY_CHAR_UUID_A),
            new Pair<>(PRIMARY_SERVICE_UUID, PRIMARY_CHAR_UUID_E),
            new Pair<>(PRIMARY_SERVICE_UUID, PRIMARY_CHAR_UUID_D));
    /**
     * Two pairs on the secondary service, B before A.
     */
    public static final List<Pair<UUID, UUID>> SECONDARY_UUID_PAIRS = Arrays.asList(
            new Pair<>(SECONDARY_SERVICE_UUID, SECONDARY_CHAR_UUID_B),
            new Pair<>(SECONDARY_SERVICE_UUID, SECONDARY_CHAR_UUID_A));

    /**
     * These action identifiers are matched as exact strings, so senders and receivers should both
     * use these constants.
     */
    public static final String ACTION_DEVICE_KEY = "com.mibetro.electricsooter.device.key";
    public static final String ACTION_DEVICE_KEY_UUID = "com.mibetro.electricsooter.device.key.uuid";
    public static final String ACTION_DEVICE_PRIVATE_KEY = "com.mibetro.electricsooter.device.private.key";


    public static final String ACTION_DEVICE_KEY_COUNT = "com.mibetro.electricsooter.device.key.count";

    /**
     * BLE_NAME_PREFIX and BLE_NAME_PREFIX_ALT hold the same text, so either accepts the same
     * names. "MAIOSA1-" does not start with "MAIOS-", so a startsWith test on the plain prefix
     * never matches A1 names.
     */
    public static final String BLE_NAME_PREFIX = "MAIOS-";
    public static final String BLE_NAME_PREFIX_ALT = "MAIOS-";
    public static final String BLE_NAME_PREFIX_A1 = "MAIOSA1-";
    public static final String PATH_APP_GET_BLUE_KEY = "/escooterApi/appGetBlueKey";

    public static final String MODE_NORMAL = "Normal";
    public static final String MODE_BACK_NORMAL = "BackNormal";
    public static final String MODE_EVENT = "Event";
    public static final String MODE_CRASH = "Crash";
    public static final String MODE_PARK_MONITOR = "ParkMonitor";
    public static final String MODE_PICTURE = "Picture";

    /**
     * Held as an int, so a byte read from a packet must be masked with 0xFF before comparing; the
     * byte 0xF7 reads as -9 on its own.
     */
    public static final int PACKET_MARKER = 0xF7;
    public static final String DB_NAME = "ElectriScooter_db";
    public static final String DEVICE_AP_ADDRESS = "http://192.168.43.1:8081";

    /**
     * These hold the same text that the two plugins return from getPlugin as literals.
     */
    public static final String PLUGIN_NAME = "MaiElectriScooter";
    public static final String PLUGIN_NAME_HIGH = "MaiHighElectriScooter";

    /**
     * The two plugins share device type 25 and differ only by module id: 25002 for the standard
     * plugin and 25001 for the high one.
     */
    public static final int MODULE_ID = 25002;
    public static final int DEVICE_TYPE = 25;

    public static final int HIGH_MODULE_ID = 25001;
    public static final int HIGH_DEVICE_TYPE = 25;

    /**
     * Relative paths under /v1/cardvr, one for each list kind.
     */
    public static final String CARDVR_VIDEO_LIST_PATH = "/v1/cardvr/videolist";
    public static final String CARDVR_PHOTO_LIST_PATH = "/v1/cardvr/photolist";
    public static final String CARDVR_PROTECT_VIDEO_LIST_PATH = "/v1/cardvr/protectvideolist";
    public static final String CARDVR_KEY_POINT_VIDEO_LIST_PATH = "/v1/cardvr/keypoitvideolist";
    public static final String CARDVR_BACK_VIDEO_LIST_PATH = "/v1/cardvr/backvideolist";
    public static final String CARDVR_MONITOR_VIDEO_LIST_PATH = "/v1/cardvr/monitorvideolist";

    /**
     * Further action identifiers in the same namespace, also compared as exact strings.
     */
    public static final String ACTION_EXIT_WIFI_GUIDE = "com.mibetro.electricsooter.exit.wifi.guide";
    public static final String ACTION_BACK_TO_GALLERY_MAIN = "com.mibetro.electricsooter.backto.gallery.main";
    public static final String ACTION_EXIT_GALLERY = "com.mibetro.electricsooter.exit.gallery";
    public static final String ACTION_BACK_TO_MAIN = "com.mibetro.electricsooter.backto.main";
    public static final String ACTION_BACK_TO_APP = "com.mibetro.electricsooter.backto.app";
    public static final String ACTION_ENTER_SECURITY_GUIDE = "com.mibetro.electricsooter.enter.security_guide";

    public static final String ACTION_WEBSOCKET_ACCESS_INFO_FAIL = "com.mibetro.electricsooter.websocket.accessinfo.fail";
    public static final String ACTION_WEBSOCKET_OPEN = "com.mibetro.electricsooter.websocket.open";
    public static final String ACTION_WEBSOCKET_CLOSE = "com.mibetro.electricsooter.websocket.close";
    public static final String ACTION_DEVICE_BATTERY_CHANGED = "com.mibetro.electricsooter.device.battery.changed";

    /**
     * Relative server paths that begin with a slash and carry no host, so a base address has to be
     * joined in front of them.
     */
    public static final String PATH_APP_GEN_HANDLE_KEY = "/escooterApi/appGenHandleKey";
    public static final String PATH_APP_GET_ESCOOTER_KEY = "/escooterApi/appGetEscooterKey";
    public static final String PATH_APP_GET_ESCOOTER_PRIVATE_KEY = "/escooterApi/appGetEscooterPrivateKey";
    public static final String PATH_GET_USER_GENERAL_AND_COLLECTION_POSITION = "/accountApi/getUserGeneralAndCollectionPosition";
    public static final String PATH_UPDATE_USER_GENERAL_POSITION = "/accountApi/updateUserGeneralposition";
    public static final String PATH_ADD_ACCOUNT_COLLECTION_POSITION = "/accountApi/addAccountCollectionPosition";
    public static final String PATH_DELETE_USER_COLLECTION_POSTION = "/accountApi/deleteUserCollectionPostion";
    public static final String PATH_NICK_NAME_UPDATE = "/escooterApi/nickNameUpdate";
    public static final String PATH_SET_USER_NAVIGATION = "/navigationApi/setUsernavigation";
    public static final String PATH_LOGICALLY_DELETED = "/accountApi/logicallyDeleted";
    public static final String PATH_ORDER_ALIPAY = "/aplipayApi/v2/orderAlipay";
    public static final String PATH_ORDER_WXPAY = "/wxpayApi/v2/orderWxpay";
    public static final String PATH_SIM_HOMESTREAM_SEARCH = "/mobiledataApi/simHomestreamSearch";
    public static final String PATH_USER_DEBIND = "/escooterApi/userDebind";
    public static final String PATH_CHECK_NEW_ROM = "/versionApi/V2/checkNewRomFromApp";
    public static final String PATH_DELETE_AUTHORIZATION = "/escooterApi/deleteAuthorization";

    public static final String PATH_AUTHORIZE_SHARED_KEY = "/escooterApi/authorizeSharedKey";
    public static final String PATH_SHARED_KEY_COUNT_CHECK = "/escooterApi/sharedKeyCountCheck";
    public static final String PATH_LIST_AUTHORIZATION_SHARED_KEY = "/escooterApi/listAuthorizationSharedKey";
    public static final String PATH_GET_ESCOOTER_DETAIL = "/escooterApi/getEscooterDetail";
    public static final String PATH_GET_ESCOOTER_BRIEF = "/escooterApi/getEscooterBrief";
    public static final String PATH_GET_LAST_TRIP_FOR_HOMEPAGE = "/accountApi/V2/getLastTripForHomepage";
    public static final String PATH_GET_DEVICE_TRIP_BRIEF_LIST = "/accountApi/V2/getDeviceTripBirefList";
    public static final String PATH_GET_HISTORY_TRACK_WITH_TRIP_ID = "/carpositionApi/getHistoryDeviceTrackWithTripId";

    /**
     * More relative paths, grouped around socket access, battery, online status, alarms and
     * updates.
     */
    public static final String PATH_GET_WEBSOCKET_ADDRESS = "/cardeviceApi/getWebsocketAddressForApp";
    public static final String PATH_GET_BATTERY_INFO = "/escooterApi/getBatteryInfo";
    public static final String PATH_GET_DEVICE_ONLINE_STATUS = "/escooterApi/getDeviceOnlineStatus";
    public static final String PATH_GET_DEVICE_ALARM_LIST = "/escooterApi/getDeviceAlarmList";
    public static final String PATH_GET_DEVICE_ALARM = "/escooterApi/getDeviceAlarm";
    public static final String PATH_UPDATE_VERSION = "/update/version";
    public static final String PATH_UPDATE_FILE = "/update/file";
    public static final String PATH_GET_NOTIFY_SWITCH = "/escooterApi/getNotifySwitch";
    public static final String PATH_UPDATE_NOTIFY_SWITCH = "/escooterApi/updateNotifySwitch";
    public static final String PATH_DELETE_DEVICE_ALARM = "/escooterApi/deleteDeviceAlarm";
    public static final String PATH_CHECK_MONITOR_SESSION = "/escooterApi/checkMonitorSession";
    public static final String PATH_RESET_MONITOR_POSITION = "/escooterApi/resetMonitorPosition";
    public static final String PATH_UPDATE_VIDEO_LIST_NUMBER = "/update/videoListNumber";


}
