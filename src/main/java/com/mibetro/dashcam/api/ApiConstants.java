/*
 * Collects the fixed strings and numbers the dashcam code shares: URL paths for the remote APIs,
 * action and extra-key names, device name prefixes, model and app names, codec and record-mode
 * names, and integer code and type values. It has no logic. Java copies the static final literals
 * into every class that uses them, so a changed value only reaches classes recompiled against it.
 * A few public static fields are not final and act as process-wide shared settings, and
 * LIVE_STREAM_URL is built from ApiRequests once, when this class is initialized.
 */
package com.mibetro.dashcam.api;

import com.mibetro.midrive.base.config.TimeConstants;

/**
 * Extending TimeConstants makes its accessible static members reachable through the ApiConstants
 * name as well.
 */
public class ApiConstants extends TimeConstants {
    

    /**
     * Paths start with '/' and carry no scheme or host. Each is a service group, an optional
     * version segment such as V2 or V3, and an operation name.
     */
    public static final String PATH_CHECK_NEW_ROM = "/versionApi/V2/checkNewRomFromApp";

    /**
     * The offlineDeviceApi group mixes V2 and V3 segments, so each path keeps its own version;
     * changing one moves only that call.
     */
    public static final String PATH_REPORT_DEVICE_STATUS = "/offlineDeviceApi/V2/reportDeviceStatus";
    public static final String PATH_GET_EDOG_CONFIG = "/offlineDeviceApi/V2/getEdogConfig";
    public static final String PATH_CHALLENGE_AUTH = "/offlineDeviceApi/V3/challengeAuth";
    public static final String PATH_REPORT_OFFLINE_STATISTICS = "/offlineDeviceApi/V2/reportOfflineDeviceStatistics";
    public static final String PATH_UPDATE_DEVICE_DETAIL = "/offlineDeviceApi/V3/updateDeviceDetail";
    public static final String PATH_ADD_UPDATE_DEVICE = "/offlineDeviceApi/V2/addUpdateDevice";
    public static final String PATH_DEBIND_OFFLINE_ACCOUNT_CAR = "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar";
    public static final String PATH_GET_DEVICE_DETAIL = "/offlineDeviceApi/V2/getDeviceDetail";
    public static final String PATH_DELETE_DEVICE = "/offlineDeviceApi/V2/deleteDevice";
    public static final String PATH_OFFLINE_BIND_ACCOUNT_CAR="/offlineDeviceApi/V2/offlineDeviceBindAccountCar";
    /**
     * dashcamApi paths have no version segment, unlike the offline and mobile data groups.
     */
    public static final String PATH_GET_SIM_PLUGIN_DETAIL = "/dashcamApi/getSimPluginDetail";
    public static final String PATH_SIM_PLUGIN_ACTIVATE = "/dashcamApi/simPluginActivate";
    public static final String PATH_SIM_PLUGIN_DEBIND = "/dashcamApi/simPluginDebind";
    public static final String PATH_GET_TUTK_TOKEN = "/dashcamApi/getTutkToken";

    public static final String PATH_ACTIVATE_CHECK = "/dashcamApi/activateCheck";

    /**
     * The get and set calls share the deviceSwitchApi group and differ only in their last segment.
     */
    public static final String PATH_GET_DEVICE_SWITCH = "/deviceSwitchApi/getDeviceSwitch";

    public static final String PATH_SET_DEVICE_SWITCH = "/deviceSwitchApi/setDeviceSwitch";

    public static final String PATH_GET_DASHCAM_STATUS = "/dashcamApi/getDashcamStatus";

    /**
     * All three mobiledataApi paths are pinned to V3.
     */
    public static final String PATH_SIM_HOMESTREAM_SEARCH = "/mobiledataApi/V3/simHomestreamSearch";

    public static final String PATH_CHECK_SIM_OFFICIAL = "/mobiledataApi/V3/checkSimCardOfficialForApp";

    public static final String PATH_DIAGNOSE_SIM = "/mobiledataApi/V3/diagnoseSim";
    public static final String PATH_GET_SUBDEVICE_LIST = "/dashcamApi/getSubdeviceList";
    public static final String PATH_ADD_SUBDEVICE = "/dashcamApi/addSubdevice";
    public static final String PATH_GET_SUBDEVICE = "/dashcamApi/getSubdevice";
    public static final String PATH_UPDATE_SUBDEVICE = "/dashcamApi/updateSubdevice";
    public static final String PATH_DELETE_SUBDEVICE = "/dashcamApi/deleteSubdevice";
    public static final String PATH_GET_DEVICE_ALARM = "/dashcamApi/getDeviceAlarm";
    public static final String PATH_GET_DEVICE_ALARM_LIST="/dashcamApi/getDeviceAlarmList";
    public static final String PATH_DELETE_DEVICE_ALARM="/dashcamApi/deleteDeviceAlarm";

    public static final String PATH_LOST_OFF ="/dashcamApi/lostOff";
    public static final String PATH_LOST_ON = "/dashcamApi/lostOn";
    public static final String PATH_GET_LOST_STATUS = "/dashcamApi/getLostStatus";
    public static final String PATH_GET_POSITION = "/dashcamApi/getPosition";

    /**
     * fenceApi paths are unversioned; FENCE_TYPE_1 to FENCE_TYPE_4 further down are the fence type
     * values.
     */
    public static final String PATH_CREATE_FENCE ="/fenceApi/createFence";
    public static final String PATH_DELETE_FENCE ="/fenceApi/deleteFence";
    public static final String PATH_UPDATE_FENCE ="/fenceApi/updateFence";
    public static final String PATH_UPDATE_FENCE_STATUS = "/fenceApi/updateFenceStatus";
    public static final String PATH_GET_FENCE = "/fenceApi/getFence";


    /**
     * Reverse-domain action strings under com.mibetro.dashcam. All are distinct, so an exact
     * string match tells any two apart.
     */
    public static final String ACTION_PTZ_TIP = "com.mibetro.dashcam.ptz.tip";
    public static final String ACTION_WHEEL_PATH_TIP = "com.mibetro.dashcam.wheel_path.tip";
    public static final String ACTION_BROWSER_TIP = "com.mibetro.dashcam.browser.tip";
    public static final String ACTION_AUTO_SYNCHRONIZE = "com.mibetro.dashcam.auto_synchronize";
    public static final String ACTION_AUTO_SYNCHRONIZE_FIRST_CLICK = "com.mibetro.dashcam.auto_synchronize_first_click";
    public static final String ACTION_DEVICE_LOCK_TIP = "com.mibetro.dashcam.device.lock.tip";
    public static final String ACTION_WHEEL_PATH = "com.mibetro.dashcam.wheelPath";
    public static final String ACTION_WHEEL_PATH_UPGRADE = "com.mibetro.dashcam.wheelPath.upgrade";
    public static final String ACTION_GUIDE_REBIND_SENSOR = "com.mibetro.dashcam.guide.rebind.sensor";
    public static final String ACTION_BROWSER_DIALOG = "com.mibetro.dashcam.browser.dialog";


    /**
     * These actions use other namespaces (com.midr.cardvr, com.maidr.v1, or a bare "action."
     * start), so a check on the com.mibetro.dashcam prefix would not match them.
     */
    public static final String ACTION_EXIT_GUIDE = "com.midr.cardvr.exit.guide";
    public static final String ACTION_BACK_TO_MAIN = "com.midr.cardvr.backto.main";
    public static final String ACTION_BACK_TO_APP = "com.midr.cardvr.backto.app";
    public static final String ACTION_EXIT_DEVICE = "action.exit.devcice";
    public static final String ACTION_DELETE_DEVICE_FILE = "action.delete.devcie.file";
    /**
     * KEY_DELETE_FILE and KEY_DOWNLOAD_FILE are both "file". The key alone cannot tell a delete
     * from a download; only the action string does.
     */
    public static final String KEY_DELETE_FILE = "file";
    public static final String ACTION_CAMERA_SNIFFER = "com.maidr.v1.camera.sniffer";
    public static final String ACTION_DOWNLOAD_DEVICE_FILE = "action.download.devcie.file";
    public static final String KEY_DOWNLOAD_FILE = "file";
    public static final String KEY_DATA = "data";



    /**
     * Display-style names with a space; the other Midrive names (D02 to D2200) follow further
     * down.
     */
    public static final String DEVICE_NAME_D01 = "Midrive D01";

    /**
     * Every prefix ends with '_', which keeps models apart in a prefix test. For example,
     * "70mai_A500S_x" does not start with "70mai_A500_", because the character after A500 is 'S',
     * not '_'.
     */
    public static final String DEVICE_PREFIX_A800_4K = "70mai_A800_4K_";
    public static final String DEVICE_PREFIX_A500 = "70mai_A500_";
    public static final String DEVICE_PREFIX_M300 = "70mai_M300_";
    public static final String DEVICE_PREFIX_A500S = "70mai_A500S_";
    /**
     * The value contains a space and a '+', so it must be matched exactly as written.
     */
    public static final String DEVICE_PREFIX_PRO_PLUS = "70mai_Pro Plus+_";
    public static final String DEVICE_PREFIX_C460 = "70mai_C460_";
    public static final String DEVICE_PREFIX_M500 = "70mai_M500_";
    public static final String DEVICE_PREFIX_X200 = "70mai_X200_";
    /**
     * Lower-case keys with no trailing underscore, unlike the 70mai_ name prefixes.
     */
    public static final String DEVICE_MODEL_KEY_MIDRV1 = "midrv1";
    public static final String DEVICE_MODEL_KEY_MIDRM1 = "midrm1";
    public static final String DEVICE_MODEL_KEY_MIDRV2 = "midrv2";
    public static final String DEVICE_PREFIX_A800S = "70mai_A800S_";
    public static final String DEVICE_PREFIX_A400 = "70mai_A400_";


    /**
     * Codec names are lower case.
     */
    public static final String VIDEO_CODEC_HEVC = "hevc";
    public static final String VIDEO_CODEC_H264 = "h264";

    /**
     * The model strings take different forms: "A800" is bare, "70mai_M300" keeps the underscore,
     * and "70MAIA500S" is upper case with no separator. Java string comparison is case-sensitive,
     * and "A800" is a prefix of "A800S", so a startsWith("A800") test matches both unless the
     * longer one is tested first.
     */
    public static final String MODEL_A800 = "A800";
    public static final String MODEL_A500 = "A500";
    public static final String MODEL_M300 = "70mai_M300";
    public static final String MODEL_70MAI_A500S = "70MAIA500S";
    public static final String MODEL_A800S = "A800S";
    public static final String MODEL_70MAI_A400 = "70MAIA400";

    /**
     * Capitalised mode words, plus "All" as a catch-all value. Each is an exact, case-sensitive
     * string.
     */
    public static final String RECORD_MODE_NORMAL = "Normal";
    public static final String RECORD_MODE_EVENT = "Event";
    public static final String RECORD_MODE_PICTURE = "Picture";
    public static final String RECORD_MODE_MONITOR = "Monitor";
    public static final String RECORD_MODE_PARKING = "Parking";
    public static final String RECORD_MODE_TIMELAPSE = "TimeLaspe";
    public static final String RECORD_MODE_ALL = "All";

    /**
     * Same "Midrive Dxx" form as DEVICE_NAME_D01, including the space.
     */
    public static final String DEVICE_NAME_D02 ="Midrive D02";
    public static final String DEVICE_NAME_D03 ="Midrive D03";
    public static final String DEVICE_NAME_D05 ="Midrive D05";
    public static final String DEVICE_NAME_D06 ="Midrive D06";
    public static final String DEVICE_NAME_D07 ="Midrive D07";
    public static final String DEVICE_NAME_D08 ="Midrive D08";
    public static final String DEVICE_NAME_D1500 ="Midrive D1500";
    public static final String DEVICE_NAME_D2200 ="Midrive D2200";


    /**
     * The app names do not follow one casing ("MAIHisiDashCam" against "Mai16HisDashCam"), so each
     * must be compared exactly as written.
     */
    public static final String APP_NAME_MJ_DASHCAM = "MJDashCam";
    public static final String APP_NAME_MAI_DASHCAM = "MAIDashCam";
    public static final String APP_NAME_MJ_MIRROR_DASHCAM = "MJMirrorDashCam";
    public static final String APP_NAME_MJ_DASHCAM_1S = "MJDashCam1s";
    public static final String APP_NAME_MAI_HISI_DASHCAM = "MAIHisiDashCam";
    public static final String APP_NAME_MAI_HISI_MIRROR_DASHCAM = "MAIHisiMirrorDashCam";
    public static final String APP_NAME_MAI_HISI_DASHCAM_2 = "MAIHisiDashCam2";
    public static final String APP_NAME_MAI_DASHCAM_1S = "MAIDashCam1s";
    public static final String APP_NAME_MAI_STREAM_MEDIA_DASHCAM = "MAIStreamMediaDashCam";
    public static final String APP_NAME_MAI_LOW_COST_DOWN = "MaiDashCamLowCostDown";
    public static final String APP_NAME_MAI_4K_HISI_DASHCAM = "MAI4KHisiDashCam";
    public static final String APP_NAME_MAI_16_HIS_DASHCAM = "Mai16HisDashCam";
    public static final String APP_NAME_MAI_1300_HIS_DASHCAM = "Mai1300HisDashCam";

    /**
     * These are public, non-final, and shared by the whole process, so any class may overwrite
     * them. mediaCodecType starts at 2, the same value as DEFAULT_MODE.
     */
    public static int mediaSourceType = 1;
    public static int mediaCodecType = 2;

    /** Codec groups of getModelCodec: the v1 chips, and every other model. */
    public static final int LEGACY_MODE = 1;
    public static final int DEFAULT_MODE = 2;

    /**
     * Three mutable levels with the distinct starting values 1, 2 and 3.
     */
    public static int videoQualityLevel = 1;
    public static int recordingModeLevel = 2;
    public static int storageTypeLevel = 3;

    /**
     * More app names; the Inland and Intl variants are separate strings from their base names.
     */
    public static final String APP_NAME_MAI_2500_HISI_DASHCAM = "Mai2500HisiDashCam" ;
    public static final String APP_NAME_MAI_2500_HISI_DASHCAM_INLAND = "Mai2500HisiDashCamInland" ;
    public static final String APP_NAME_MAI_2800_HISI_DASHCAM = "Mai2800HisiDashCam" ;
    public static final String APP_NAME_MAI_2400_HISI_DASHCAM = "Mai2400HisiDashCam" ;
    public static final String APP_NAME_MAI_2401_HISI_DASHCAM = "Mai2401HisiDashCam" ;
    public static final String APP_NAME_MAI_1500_HISI_DASHCAM = "Mai1500HisiDashCam" ;
    public static final String APP_NAME_MAI_1500_HISI_DASHCAM_INTL = "Mai1500HisiDashCamIntl" ;
    public static final String APP_NAME_MAI_2200_HISI_DASHCAM = "Mai2200HisiDashCam";
    public static final String DATABASE_NAME = "DashCam_db";
    public static final String SHARED_PREFS_NAME = "midr-cardvr-v1";

    /**
     * "d01" is lower case here but "D01" in DEVICE_NAME_D01, so a case-sensitive comparison treats
     * the two as different.
     */
    public static final String DEVICE_PREFIX_D01 = "70mai_d01_";

    /**
     * Codes and types are declared side by side in pairs. Type values repeat across pairs (2
     * appears for report status, alarm list, add/update device and device detail), so a type alone
     * does not identify a request.
     */
    public static final int OFFLINE_STATISTICS_CODE_6 = 6;
    public static final int OFFLINE_STATISTICS_TYPE_5 = 5;

    /**
     * Five-digit codes here are separate constants; nothing in this class derives one from
     * another.
     */
    public static final int DEBIND_ERROR_CODE = 49001;
    public static final int DEBIND_TYPE_1 = 1;

    public static final int REPORT_STATUS_ERROR_CODE = 42001;
    public static final int REPORT_STATUS_TYPE_2 = 2;

    public static final int EDOG_CONFIG_ERROR_CODE = 42002;
    public static final int EDOG_CONFIG_TYPE_3 = 3;

    public static final int CHALLENGE_AUTH_ERROR_CODE = 47001;
    public static final int CHALLENGE_AUTH_TYPE_4 = 4;

    /**
     * Short alarm codes; 47 and 42 reappear as the leading digits of 47001, 42001 and 42002 above.
     */
    public static final int DEVICE_ALARM_CODE_47 = 47;
    public static final int DEVICE_ALARM_TYPE_3 = 3;

    public static final int DEVICE_ALARM_LIST_CODE_42 = 42;
    public static final int DEVICE_ALARM_LIST_TYPE_2 = 2;

    /**
     * One positive code and a consecutive run from -1 down to -8.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_MINUS_3 = -3;
    public static final int CODE_MINUS_4 = -4;
    public static final int CODE_MINUS_5 = -5;
    public static final int CODE_MINUS_6 = -6;
    public static final int CODE_MINUS_7 = -7;
    public static final int CODE_MINUS_8 = -8;

    /**
     * These states are Strings, not ints, so compare them with equals. In string order "10" and
     * "11" sort before "2"; parse them with Integer.parseInt for numeric order.
     */
    public static final String STATE_0 ="0";
    public static final String STATE_1 ="1";
    public static final String STATE_2 ="2";
    public static final String STATE_3 ="3";
    public static final String STATE_4 ="4";
    public static final String STATE_5 ="5";
    public static final String STATE_6 ="6";
    public static final String STATE_7 ="7";
    public static final String STATE_8 ="8";
    public static final String STATE_9 ="9";
    public static final String STATE_10 ="10";
    public static final String STATE_11 ="11";


    /**
     * Numerically, each value is a short code declared in this class times 1000 plus 1. For
     * example, POSITION_CODE_6 gives 6001 and SIM_PLUGIN_CODE_13 gives 13001, while 6002 is 6
     * times 1000 plus 2. They are independent literals, so editing one does not change the other.
     */
    public static final int CODE_6001 = 6001;
    public static final int CODE_8001 = 8001;
    public static final int CODE_13001 = 13001;
    public static final int CODE_6002 = 6002;
    public static final int CODE_16001 = 16001;
    public static final int CODE_18001 = 18001;
    public static final int CODE_26001 = 26001;
    public static final int CODE_27001 = 27001;
    public static final int CODE_30001 = 30001;
    public static final int CODE_29001 = 29001;
    public static final int CODE_35001 = 35001;
    public static final int CODE_37001 = 37001;
    public static final int CODE_38001 = 38001;

    /**
     * The number in each prefix's v segment equals the type beside it: "MiRMCam_v1_" with 1 and
     * "MiDashCam1s_v2_" with 2.
     */
    public static final int MIRM_CAM_TYPE_1 = 1;
    public static final String PREFIX_MIRM_CAM_V1 = "MiRMCam_v1_";

    public static final String PREFIX_MIDASHCAM_1S_V2="MiDashCam1s_v2_";
    public static final int MIDASHCAM_1S_TYPE_2 = 2;

    /**
     * Same lower-case "70mai_dxx_" form as DEVICE_PREFIX_D01, each ending in '_'.
     */
    public static final String DEVICE_PREFIX_D02 = "70mai_d02_";
    public static final String DEVICE_PREFIX_D03 = "70mai_d03_";
    public static final String DEVICE_PREFIX_D05 = "70mai_d05_";
    public static final String DEVICE_PREFIX_D06 = "70mai_d06_";
    public static final String DEVICE_PREFIX_D07 = "70mai_d07_";
    public static final String DEVICE_PREFIX_D08 = "70mai_d08_";


    public static final int D02_TYPE_0=0;

    /**
     * The add/update code 41002 and the delete code 41001 share the 41 thousand block and differ
     * only in the last digit.
     */
    public static final int ADD_UPDATE_DEVICE_CODE = 41002;
    public static final int ADD_UPDATE_DEVICE_TYPE_2 = 2;

    public static final int DELETE_DEVICE_TYPE_3 = 3;
    public static final int DELETE_DEVICE_CODE = 41001;


    /**
     * Same value as ResultCodes.ACCOUNT_ERROR_CODE, but the two are separate constants, so
     * changing one leaves the other at 90002.
     */
    public static final int BIND_ACCOUNT_CODE_90002 = 90002;

    /**
     * Evaluated once during class initialization. It holds whatever host
     * ApiRequests.getDeviceHost() returned then, and being non-final it can be reassigned. 554 is
     * the standard RTSP port.
     */
    public static String LIVE_STREAM_URL="rtsp://" + ApiRequests.getDeviceHost() + ":554/livestream/12";
    /**
     * The type values 101 to 106 are distinct across the mobile data and subdevice requests:
     * homestream search 101, check SIM 102, diagnose 103, add subdevice 104, get subdevice 105 and
     * list 106.
     */
    public static final int SUBDEVICE_LIST_TYPE_106 = 106;
    public static final int SUBDEVICE_LIST_CODE_38 = 38;

    /**
     * 39001 has the same leading 39 as GET_SUBDEVICE_CODE_39 below; the two are still unrelated
     * literals.
     */
    public static final int GET_DEVICE_DETAIL_CODE = 39001;
    public static final int DEVICE_DETAIL_TYPE_2 = 2;

    /**
     * 38002 differs from CODE_38001 only in the last digit.
     */
    public static final int CHECK_NEW_ROM_CODE_38002 = 38002;
    public static final int CHECK_NEW_ROM_TYPE_1 = 1;
    public static final int BIND_ACCOUNT_CODE_40001 = 40001;


    /**
     * Each fence type's value equals its suffix, 1 to 4.
     */
    public static final int FENCE_TYPE_1 =1;
    public static final int FENCE_TYPE_2 =2;
    public static final int FENCE_TYPE_3 =3;
    public static final int FENCE_TYPE_4 =4;

    /**
     * The update (0) and delete (1) subdevice types fall outside the 101 to 106 run the other
     * subdevice requests use.
     */
    public static final int GET_SUBDEVICE_TYPE_105 = 105;
    public static final int GET_SUBDEVICE_CODE_39 = 39;
    public static final int UPDATE_SUBDEVICE_TYPE_0 = 0;
    public static final int UPDATE_SUBDEVICE_CODE_40 = 40;
    public static final int DELETE_SUBDEVICE_TYPE_1 = 1;
    public static final int DELETE_SUBDEVICE_CODE_49 = 49;
    public static final int ADD_SUBDEVICE_TYPE_104 = 104;
    public static final int ADD_SUBDEVICE_CODE_41 = 41;
    public static final int CHECK_SIM_TYPE_102 = 102;
    public static final int CHECK_SIM_CODE_35 = 35;
    public static final int DIAGNOSE_SIM_CODE_37 = 37;
    public static final int DIAGNOSE_SIM_TYPE_103 = 103;
    public static final int HOMESTREAM_SEARCH_TYPE_101 = 101;
    public static final int HOMESTREAM_SEARCH_CODE_29 = 29;


    /**
     * Status and activate-check use types 21 and 20, apart from the single-digit and hundreds
     * ranges.
     */
    public static final int DASHCAM_STATUS_CODE_30 = 30;
    public static final int DASHCAM_STATUS_TYPE_21 = 21;
    public static final int ACTIVATE_CHECK_CODE_27 = 27;
    public static final int ACTIVATE_CHECK_TYPE_20 = 20;

    /**
     * Four app types, 0 to 3, with values equal to their suffixes.
     */
    public static final int APP_TYPE_0 = 0;
    public static final int APP_TYPE_1 = 1;
    public static final int APP_TYPE_2 = 2;
    public static final int APP_TYPE_3 = 3;

    /**
     * Types 7 to 11 are spread over the SIM plugin, position, SIM activate, SIM debind and token
     * requests.
     */
    public static final int TUTK_TOKEN_TYPE_11 = 11;
    public static final int TUTK_TOKEN_CODE_26 = 26;

    public static final int SIM_PLUGIN_TYPE_7 = 7;
    public static final int SIM_PLUGIN_CODE_13 = 13;

    public static final int POSITION_TYPE_8 = 8;
    public static final int POSITION_CODE_6 = 6;

    public static final int SIM_ACTIVATE_TYPE_9 = 9;
    public static final int SIM_ACTIVATE_CODE_16 = 16;
    public static final int SIM_DEBIND_TYPE_10 = 10;
    public static final int SIM_DEBIND_CODE_18 = 18;

    /**
     * Type 6 with code 8, whose thousand-block counterpart is CODE_8001.
     */
    public static final int UPDATE_DEVICE_TYPE_6 = 6;
    public static final int UPDATE_DEVICE_CODE_8 = 8;

}
