/*
 * Collects the constants shared across the smart mirror code. These are relative backend paths
 * that the services here append to configProvider.getBaseUrl() before posting, cardvr paths, video
 * type names and codes, network name prefixes, model name strings, action keys and module-based
 * error codes. Because the class extends TimeConstants, whatever constants TimeConstants declares
 * can also be reached through ApiPaths and its static imports. The only value computed at run time
 * is LOCAL_SERVER_URL, which is read once from a system property when the class is initialised.
 */
package com.mibetro.smartmirror.constants;

import com.mibetro.midrive.base.config.TimeConstants;

public class ApiPaths extends TimeConstants {

    /**
     * Each service concatenates one of these paths straight onto configProvider.getBaseUrl() with
     * no separator, which is why every path starts with a slash. The text is sent exactly as
     * written, so segment spelling and case, including the V2 and V3 segments, cannot be tidied
     * without the server changing too.
     */
    public static final String BIND_CAR_DEVICE_PATH = "/accountApi/bindCarDevice";
    public static final String DEBIND_CAR_DEVICE_PATH = "/accountApi/V2/debindCarDevice";
    public static final String BIND_DEVICE_DETAIL_PATH = "/accountApi/V2/getBindDeviceDetail";
    public static final String LAST_TRIP_PATH = "/accountApi/V2/getLastTripForHomepage";
    public static final String TRIP_BRIEF_LIST_PATH = "/accountApi/V2/getDeviceTripBirefList";
    public static final String LOGICALLY_DELETED_PATH = "/accountApi/logicallyDeleted";
    public static final String GENERAL_AND_COLLECTION_POSITION_PATH = "/accountApi/getUserGeneralAndCollectionPosition";
    public static final String UPDATE_GENERAL_POSITION_PATH = "/accountApi/updateUserGeneralposition";
    public static final String ADD_COLLECTION_POSITION_PATH = "/accountApi/addAccountCollectionPosition";
    public static final String DELETE_COLLECTION_POSITION_PATH = "/accountApi/deleteUserCollectionPostion";
    public static final String SIM_SCAN_TRAFFIC_PATH = "/mobiledataApi/simScanTraffic";
    public static final String SIM_SCAN_REQUEST_URL_PATH = "/mobiledataApi/getSimScanRequestUrlV2";
    public static final String SIM_CLICK_TRAFFIC_PATH = "/mobiledataApi/simClickTrafficV2";
    public static final String SIM_HOMESTREAM_SEARCH_PATH = "/mobiledataApi/simHomestreamSearch";
    public static final String UNICOM_SIM_SEARCH_PATH = "/mobiledataApi/V2/unicomSimSearch";
    public static final String PARK_MONITOR_VIDEO_LIST_PATH = "/accountApi/V3/getDeviceMonitorVideoList";
    public static final String PARK_MONITOR_VIDEO_PATH = "/accountApi/V3/getDeviceMonitorVideoByVideoId";
    public static final String DELETE_PARK_MONITOR_VIDEO_PATH = "/accountApi/V3/deleteDeviceMonitorVideoByVideoId";
    public static final String BIND_ACCOUNT_CAR_PATH = "/carserviceApi/V2/deviceBindAccountCar";
    public static final String DEBIND_ACCOUNT_CAR_PATH = "/carserviceApi/V2/debindDeviceAccountCar";
    public static final String ACCOUNT_CAR_PATH = "/carserviceApi/getAccountCarByID";
    public static final String SET_USER_NAVIGATION_PATH = "/navigationApi/setUsernavigation";
    public static final String GENERATE_SESSION_ID_PATH = "/navigationApi/generateSessionID";
    public static final String WECHAT_TAKEMEN_LIST_PATH = "/navigationApi/getNavigationserviceWechattakemenList";
    public static final String DELETE_WECHAT_TAKEMEN_PATH = "/navigationApi/deleteWechattakemenByIdList";
    public static final String SET_WECHAT_TAKEMEN_READ_SIGN_PATH = "/navigationApi/setWechattakemenReadSign";
    public static final String CAR_POSITION_DESC_PATH = "/carpositionApi/V2/getCarpostionDes";
    public static final String CAR_POSITION_PIC_PATH = "/carpositionApi/V2/getCarpostionPic";

    public static final String UPDATE_FILE_PATH = "/update/file";
    public static final String UPDATE_VERSION_PATH = "/update/version";
    public static final String UPDATE_VIDEO_LIST_NUMBER_PATH = "/update/videoListNumber";

    /**
     * An int on/off pair, 0 for off and 1 for on, for flags carried as numbers rather than
     * booleans.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public static final String ALIPAY_ORDER_PATH = "/aplipayApi/v2/orderAlipay";
    public static final String WXPAY_ORDER_PATH = "/wxpayApi/v2/orderWxpay";
    public static final String CHECK_NEW_ROM_PATH = "/versionApi/V2/checkNewRomFromApp";

    public static final String SERVICE_HOTLINE_PHONE = "4000000000";

    public static final String DATABASE_NAME = "midrive_db";




    /**
     * This URL is absolute, unlike the relative paths above, so it must not be prefixed with the
     * configured base URL. The system property mibetro.hotspot.url replaces it (a run on a
     * machine without the device points it at a loopback stand-in).
     */
    public static final String LOCAL_SERVER_URL = System.getProperty("mibetro.hotspot.url", "http://192.168.43.1:8081");
    /**
     * The cardvr paths share the /v1/cardvr prefix, so only the last segment selects what is
     * listed: all videos, photos or one video category.
     */
    public static final String CARDVR_VIDEOS_PATH = "/v1/cardvr/videos";
    public static final String CARDVR_PHOTO_LIST_PATH = "/v1/cardvr/photolist";
    public static final String CARDVR_VIDEO_LIST_PATH = "/v1/cardvr/videolist";
    public static final String CARDVR_MONITOR_VIDEO_LIST_PATH = "/v1/cardvr/monitorvideolist";
    public static final String CARDVR_BACK_VIDEO_LIST_PATH = "/v1/cardvr/backvideolist";
    public static final String CARDVR_KEY_POINT_VIDEO_LIST_PATH = "/v1/cardvr/keypoitvideolist";
    public static final String CARDVR_PROTECT_VIDEO_LIST_PATH = "/v1/cardvr/protectvideolist";
    /**
     * Video type names and their int codes. Only Normal, Event and BackNormal have a code here;
     * Crash, ParkMonitor and Picture exist only as names.
     */
    public static final String VIDEO_TYPE_NORMAL_NAME = "Normal";
    public static final int VIDEO_TYPE_NORMAL_CODE = 0;
    public static final String VIDEO_TYPE_EVENT_NAME = "Event";
    public static final int VIDEO_TYPE_EVENT_CODE = 1;
    public static final String VIDEO_TYPE_CRASH_NAME = "Crash";
    public static final String VIDEO_TYPE_PARK_MONITOR_NAME = "ParkMonitor";
    public static final String VIDEO_TYPE_BACK_NORMAL_NAME = "BackNormal";
    public static final int VIDEO_TYPE_BACK_NORMAL_CODE = 0;
    public static final String VIDEO_TYPE_PICTURE_NAME = "Picture";

    /**
     * Network name prefixes, each ending with a hyphen, so a startsWith test against one matches
     * the name up to and including that hyphen.
     */
    public static final String DEVICE_SSID_PREFIX_70MAI = "70mai-";
    public static final String MAIOS_SSID_PREFIX_1 = "MAIOS-";
    public static final String MAIOS_SSID_PREFIX_2 = "MAIOS-";
    public static final String MAIOS_SSID_PREFIX_3 = "MAIOS-";
    public static final String MAIOS_SSID_PREFIX_4 = "MAIOS-";
    public static final String MAIOS_SSID_PREFIX_5 = "MAIOS-";
    public static final String MAIOS_SSID_PREFIX_6 = "MAIOS-";
    public static final String MAIOS_SSID_PREFIX_7 = "MAIOS-";

    public static final String SMART_MIRROR_70MAI_NAME = "70maiSmartMirror";
    public static final String SMART_MIRROR_70MAI_2_NAME = "70mai2SmartMirror";
    public static final String SMART_MIRROR_70MAI_3_NAME = "70mai3SmartMirror";
    public static final String SMART_MIRROR_70MAI_4_NAME = "70mai4SmartMirror";
    public static final String SMART_MIRROR_70MAI_5_NAME = "70mai5SmartMirror";
    public static final String SMART_MIRROR_70MAI_6_NAME = "70mai6SmartMirror";
    public static final String MJ_SMART_MIRROR_NAME = "MJSmartMirror";
    public static final String FORD_SMART_MIRROR_NAME = "FordSmartMirror";

    /**
     * Action strings and one extra key. Each value is matched as exact text, so code on both ends
     * should refer to these constants rather than repeat the literals.
     */
    public static final String ACTION_DELETE_DEVICE_TRIP = "action.delete.devcie.trip";
    public static final String EXTRA_TRIP_ID = "tripid";
    public static final String ACTION_EXIT_WIFI_GUIDE = "com.mibetro.smartmirror.exit.wifi.guide";
    public static final String ACTION_BACK_TO_GALLERY_MAIN = "com.mibetro.smartmirror.backto.gallery.main";
    public static final String ACTION_EXIT_GALLERY = "com.mibetro.smartmirror.exit.gallery";
    public static final String ACTION_FORD_VEHICLE_HEALTH = "com.mibetro.smartmirror.ford.vehicle.health";

    /**
     * A fixed code of 1001 that stands outside the module-times-1000 scheme used below.
     */
    public static final int ERROR_CODE_1001 = 1001;

    /**
     * Module error codes are the module code times 1000 plus a per-error offset. For example,
     * ERROR_CODE_SIM_SCAN is 7 * 1000 + 1 = 7001 and ERROR_CODE_SIM_CLICK is 7 * 1000 + 2 = 7002.
     * These are compile-time constants, so the sums are inlined into callers, and a caller keeps
     * the old value until it is recompiled.
     */
    public static final int MODULE_SIM_TRAFFIC_CODE = 7;
    public static final int ERROR_CODE_SIM_SCAN = MODULE_SIM_TRAFFIC_CODE * 1000 + 1;
    public static final int MODULE_SIM_CLICK_CODE = 7;
    public static final int ERROR_CODE_SIM_CLICK = MODULE_SIM_CLICK_CODE * 1000 + 2;

    /**
     * MODULE_SIM_HOMESTREAM_CODE, MODULE_CAR_SERVICE_CODE and MODULE_NAVIGATION_SESSION_CODE are
     * all 14, so only their offsets 1, 2 and 4 keep the resulting codes 14001, 14002 and 14004
     * apart. A new code on module 14 needs an offset not already taken.
     */
    public static final int MODULE_SIM_HOMESTREAM_CODE = 14;
    public static final int ERROR_CODE_UNICOM_SIM = MODULE_SIM_HOMESTREAM_CODE * 1000 + 1;

    /**
     * 15 * 1000 + 1 gives 15001; the navigation code below works the same way, giving 21 * 1000 +
     * 1 = 21001.
     */
    public static final int MODULE_PARK_MONITOR_CODE = 15;
    public static final int ERROR_CODE_PARK_MONITOR = MODULE_PARK_MONITOR_CODE * 1000 + 1;

    public static final int MODULE_CAR_SERVICE_CODE = 14;
    public static final int ERROR_CODE_CAR_SERVICE = MODULE_CAR_SERVICE_CODE * 1000 + 2;

    public static final int MODULE_NAVIGATION_CODE = 21;
    public static final int ERROR_CODE_NAVIGATION = MODULE_NAVIGATION_CODE * 1000 + 1;

    public static final int MODULE_NAVIGATION_SESSION_CODE = 14;
    public static final int ERROR_CODE_NAVIGATION_SESSION = MODULE_NAVIGATION_SESSION_CODE * 1000 + 4;

}
