/*
 * Holds the constants the app uses for server calls and local storage. Most are relative API paths
 * that begin with a slash and carry no host, grouped by service prefix such as account, car
 * service, user feed, advertising and weather, with a V2 or V3 segment where present. Some paths
 * have a _TYPE int beside them; these values are small and repeat across groups, so a type alone
 * does not identify a request. The remaining entries are storage key strings, a database name and
 * a phone number.
 */
package com.mibetro.midrive.app.constants;

import com.mibetro.midrive.base.config.TimeConstants;

public class ApiConstants extends TimeConstants {
    /**
     * Device lookups for an account; the delete action after it is a dotted name in the app
     * package, not a path.
     */
    public static final String GET_ALL_DEVICE_FOR_USER_PATH = "/accountApi/V2/getAllDeviceForUser";
    public static final String DELETE_DEVICE_ACTION = "com.mibetro.midrive.app.delete.device";
    public static final String GET_DEVICE_BY_ACCOUNT_CAR_ID_PATH = "/carserviceApi/V2/getDeviceByAccountCarId";
    /**
     * This type and ALL_DEVICE_NOT_BIND_CAR_FOR_USER_TYPE are both 9, so a comparison on the type
     * alone cannot tell these two calls apart.
     */
    public static final int GET_DEVICE_BY_ACCOUNT_CAR_ID_TYPE = 9; //获取车辆下面的设备信息
    public static final String GET_SLOT_DEVICE_BY_ACCOUNT_CAR_ID_PATH = "/carserviceApi/V2/getSlotDeviceByAccountCarId";
    public static final String ALL_DEVICE_NOT_BIND_CAR_FOR_USER_PATH = "/accountApi/V2/getAllDeviceNotBindCarForUser";
    public static final int ALL_DEVICE_NOT_BIND_CAR_FOR_USER_TYPE = 9;//获取该用户下还未有车辆绑定的所有设备
    /**
     * Homepage and notify stream paths, whose types 1, 2 and 3 are distinct within this group.
     */
    public static final String GENERATE_HOMEPAGE_STREAM_PATH = "/homepageApi/generateHomepageStream";
    public static final int GENERATE_HOMEPAGE_STREAM_TYPE = 1;//生成首页流
    public static final String LOAD_HOMEPAGE_STREAMS_PATH = "/homepageApi/loadHomepageStreams";
    public static final int LOAD_HOMEPAGE_STREAMS_TYPE = 2;//读取首页流
    public static final String GET_ACCOUNT_NOTIFY_STREAM_PATH = "/accountApi/V2/getAccountNotifyStream";
    public static final int GET_ACCOUNT_NOTIFY_STREAM_TYPE = 3;//获取用户通知流

    /**
     * Configuration file URL path, with no paired type.
     */
    public static final String GET_CONF_FILE_URL_PATH = "/accountApi/V2/getConfFileUrl";

    /**
     * Account sign-in, registration and contact-change paths, spread over V2, V3 and channel
     * prefixes; each constant must keep the exact prefix and version of its endpoint.
     */
    public static final String CHANGE_PWD_PATH = "/accountApi/V3/changePwd";
    public static final String USER_GET_VERIFY_CODE_PATH = "/accountApi/V2/userGetVerifyCode";
    public static final String USER_REGIST_PATH = "/accountApi/V3/userRegist";
    public static final String USER_LOGIN_PATH = "/accountApi/V2/userLogin";
    public static final String USER_LOG_OUT_PATH = "/accountApi/V3/userLogOut";
    public static final String USER_LOGIN_PWD_PATH = "/accountApi/V3/userLoginPwd";
    public static final String SEND_USER_VERIFY_CODE_PATH = "/accountApi/V3/sendUserVerifyCode";
    public static final String XIAOMI_USER_LOGIN_PATH = "/accountApi/V2/xiaomiUserLogin";
    public static final String FACEBOOK_LOGIN_PATH = "/accountApi/channel/facebookLogin";
    public static final String XIAOMI_USER_LOGIN_WITHOUT_MOBILE_PATH = "/accountApi/V2/xiaomiUserLoginWithoutMobile";
    public static final String EMAIL_CHANGE_PATH = "/accountApi/V3/emailChange";
    public static final String MOBILE_CHANGE_PATH = "/accountApi/V3/mobileChange";
    public static final String EMAIL_AUTHENTICATION_PATH = "/accountApi/channel/emailAuthentication";
    public static final String MOBILE_AUTHENTICATION_PATH = "/accountApi/channel/mobileAuthentication";
    public static final String OAUTH_REGIST_PATH = "/accountApi/channel/oauthRegist";
    public static final String XIAOMI_BIND_PATH = "/accountApi/channel/xiaomiBind";
    public static final String XIAOMI_UNBIND_PATH = "/accountApi/channel/xiaomiUnbind";
    public static final String UPDATE_DEVICE_TOKEN_PATH = "/accountApi/V2/updateDeviceToken";

    /**
     * Unversioned profile paths, without a V segment.
     */
    public static final String GET_ALL_USER_INFO_PATH = "/accountApi/getAllUserInfo";
    public static final String UPDATE_USER_INFO_PATH = "/accountApi/updateUserInfo";
    public static final String UPDATE_XIAOMI_ID_PATH = "/accountApi/updateXiaomiId";

    public static final String GET_ACCESS_TOKEN_PATH = "/accountApi/V3/getAccessToken";
    /**
     * Type 4 is also used by GET_VEHICLE_BY_BRAND_ID_TYPE and GET_ACCOUNT_DEVICE_LIST_TYPE.
     */
    public static final int GET_ACCESS_TOKEN_TYPE = 4;//获取用户的access token

    public static final String CUSTOMER_SERVICE_PHONE = "4000000000";
    /**
     * Feedback and notification paths of the account service.
     */
    public static final String ADD_ACCOUNT_FEED_BACK_PATH = "/accountApi/V2/addAccountFeedBack";
    public static final String UPDATE_NOTIFY_STATUS_PATH = "/accountApi/updateNotifyStatus";
    public static final String GET_ACCOUNT_NOTIFY_PATH = "/accountApi/getAccountNotify";
    public static final String GET_UNREAD_ACCOUNT_NOTIFY_PATH = "/accountApi/getUnreadAccountNotify";

    /**
     * Two parallel pairs, S3 and FDS, each made of a presigned upload URL request and an
     * object-uploaded call.
     */
    public static final String S3_GET_UPLOAD_PRESIGNED_URL_PATH = "/accountApi/V3/s3GetUploadPresignedUrl";
    public static final String S3_OBJECT_UPLOADED_PATH = "/accountApi/V3/s3ObjectUploaded";
    public static final String FDS_GET_UPLOAD_PRESIGNED_URL_PATH = "/accountApi/V3/fdsGetUploadPresignedUrl";
    public static final String FDS_OBJECT_UPLOADED_PATH = "/accountApi/V3/fdsObjectUploaded";

    /**
     * Get and update the user agreement version.
     */
    public static final String GET_USER_AGREEMENT_VERSION_PATH = "/accountApi/V2/getUserAgreementVersion";
    public static final String UPDATE_USER_AGREEMENT_VERSION_PATH = "/accountApi/V2/updateUserAgreementVersion";

    /**
     * Local database name rather than a server path.
     */
    public static final String DATABASE_NAME = "mibetro_db";

    /**
     * Car service paths, whose types run from 1 to 8 in this block.
     */
    public static final String DELETE_ACCOUNT_CAR_PATH = "/carserviceApi/V2/deleteAccountCarByAccountCarId";
    public static final int DELETE_ACCOUNT_CAR_TYPE = 1;//根据账户车辆id删除车辆信息
    public static final String GET_ACCOUNT_CAR_BY_ID_PATH = "/carserviceApi/getAccountCarByID";
    public static final int GET_ACCOUNT_CAR_BY_ID_TYPE = 2;//根据id获取车辆信息
    public static final String GET_ALL_VEHICLE_BRAND_PATH = "/carserviceApi/getAllVehicleBrand";
    public static final int GET_ALL_VEHICLE_BRAND_TYPE = 3;//获取所有车类
    public static final String GET_VEHICLE_BY_BRAND_ID_PATH = "/carserviceApi/getVehicleByBrandId";
    public static final int GET_VEHICLE_BY_BRAND_ID_TYPE = 4;//根据车类id获取车信息
    public static final String GET_VEHICLE_PAILIANG_PATH = "/carserviceApi/getVehiclePailiangByVehicleId";
    public static final int GET_VEHICLE_PAILIANG_TYPE = 5;//根据车信息id获得排量信息
    public static final String GET_VEHICLE_YEAR_BY_PAILIANG_PATH = "/carserviceApi/getVehicleYearByPaiLiang";
    public static final int GET_VEHICLE_YEAR_BY_PAILIANG_TYPE = 6;//根据配量信息获取年份
    public static final String ADD_ACCOUNT_CAR_PATH = "/carserviceApi/V3/addAccountCar";
    public static final int ADD_ACCOUNT_CAR_TYPE = 7;//添加车辆
    public static final String UPDATE_ACCOUNT_CAR_PATH = "/carserviceApi/V2/updateAccountCar";
    public static final int UPDATE_ACCOUNT_CAR_TYPE = 8;//更新车辆

    /**
     * These list types reuse 5 and 4 from the block above, so a type only has meaning together
     * with its path.
     */
    public static final String GET_ACCOUNT_CAR_LIST_PATH = "/carserviceApi/V2/getAccountCarListV2";
    public static final int GET_ACCOUNT_CAR_LIST_TYPE = 5;//根据用户获取车辆列表信息
    public static final String GET_ACCOUNT_DEVICE_LIST_PATH = "/carserviceApi/V2/getAccountDeviceListV2";
    public static final int GET_ACCOUNT_DEVICE_LIST_TYPE = 4;//获取用户的所有设备

    /**
     * Keys for values saved on the device; the strings, including the finsh spelling, are the keys
     * themselves, so changing one would stop values saved under the old string from being found.
     */
    public static final String SAVED_MAIN_ZONE_GUIDE_KEY = "saved.main.zone.guide";
    public static final String SAVED_MYZONE_GUIDE_KEY = "saved.myzone.guide";
    public static final String SAVED_WELCOME_FINISH_KEY = "saved.welcome.finsh";
    public static final String SAVED_UNFINISH_FEED_KEY = "saved.unfinish.feed";
    public static final String SAVED_LAST_WEATHER_KEY = "saved.last.weather";
    public static final String SAVED_OTA_INFO_KEY = "saved.ota.info";
    public static final String SAVED_LAST_APP_VERSION_KEY = "saved.last.app.version";

    /**
     * Debug flag key in the same saved naming scheme.
     */
    public static final String SAVED_IS_USER_DEBUG_KEY = "saved.isUserDebug";

    /**
     * Setting key written with underscores, unlike the dotted saved keys.
     */
    public static final String SETTING_IS_AUTO_PLAY_KEY = "setting_is_auto_play";

    /**
     * ROM update check called from the app.
     */
    public static final String CHECK_NEW_ROM_PATH = "/versionApi/V2/checkNewRomFromApp";

    /**
     * The home hero advert has two paths, one under the advert service and one under the account
     * service.
     */
    public static final String GET_VALID_ADVERT_HOME_HERO_PATH = "/advertApi/getValidAdvertHomeHero";
    public static final String GET_VALID_ADVERT_HOME_HERO_ACCOUNT_PATH = "/accountApi/V2/getValidAdvertHomeHero";

    public static final String UPLOAD_FILE_PATH = "/resourceApi/uploadFile";

    /**
     * Advertisement page and load paths; the client variant keeps its lower-case byclient
     * spelling.
     */
    public static final String GO_ADVERTISEMENT_PAGE_PATH = "/advertisementApi/goAdvertisementPage";
    public static final String LOAD_ADVERTISEMENT_PATH = "/advertisementApi/loadAdvertisement";
    public static final String GO_ADVERTISEMENT_PAGE_BY_CLIENT_PATH = "/advertisementApi/goAdvertisementPageByclient";

    /**
     * Account data download and account closing, with a separate cancel call for closing.
     */
    public static final String ACCOUNT_DATA_DOWNLOAD_PATH = "/userDataSecurityApi/accountDataDownload";
    public static final String CREATE_ACCOUNT_DATA_DOWNLOAD_PATH = "/userDataSecurityApi/createAccountDataDownload";
    public static final String REFRESH_DOWNLOAD_URL_PATH = "/userDataSecurityApi/refreshDownloadUrl";
    public static final String CLOSE_ACCOUNT_PATH = "/userDataSecurityApi/closeAccount";
    public static final String CLOSE_ACCOUNT_CANCEL_PATH = "/userDataSecurityApi/closeAccountCancel";

    /**
     * Third-party authorizations: add, list and delete.
     */
    public static final String ADD_3RD_PARTY_AUTH_PATH = "/Account3rdPartyAuthApi/add3rdPartyAuth";
    public static final String GET_3RD_PARTY_AUTH_LIST_PATH = "/Account3rdPartyAuthApi/get3rdPartyAuthList";
    public static final String DELETE_3RD_PARTY_AUTH_PATH = "/Account3rdPartyAuthApi/delete3rdPartyAuth";

    /**
     * Weather forecast in two variants, plus getTs from the same base service.
     */
    public static final String GET_WEATHER_FORECAST_PATH = "/baseServiceApi/V2/getWeatherForecast";
    public static final String GET_WEATHER_FORECAST_INT_PATH = "/baseServiceApi/V2/getWeatherForecastInt";
    public static final String GET_TS_PATH = "/baseServiceApi/V2/getTs";

    /**
     * User feed paths; CHECK_FEED_TEXT_PATH below sits under the community service instead.
     */
    public static final String GET_FEED_FOR_USER_CREATED_PATH = "/UserFeedApi/getFeedForUserCreated";
    public static final String GET_REPLY_FOR_FEED_PATH = "/UserFeedApi/getReplyForFeed";
    public static final String GET_USER_INFO_PUBLIC_PATH = "/UserFeedApi/getUserInfoPublic";
    public static final String CREATE_FEED_PATH = "/UserFeedApi/createFeed";
    public static final String DELETE_FEED_PATH = "/UserFeedApi/deleteFeed";
    public static final String VIDEO_PLAYED_PATH = "/UserFeedApi/videoPlayed";
    public static final String REPLY_FEED_PATH = "/UserFeedApi/replyFeed";

    public static final String CHECK_FEED_TEXT_PATH = "/communityApi/checkFeedText";

    /**
     * Upload token and offline device report paths.
     */
    public static final String GET_UPLOAD_TOKEN_PATH = "/qiniuApi/V2/getUploadToken";
    public static final String REPORT_DEVICE_LIST_PATH = "/offlineDeviceApi/V2/reportDeviceList";

    /**
     * Public video and picture lists of a user.
     */
    public static final String GET_USER_VIDEO_PUBLIC_PATH = "/UserFeedApi/getUserVideoPublic";
    public static final String GET_USER_PIC_LIST_PUBLIC_PATH = "/UserFeedApi/getUserPicListPublic";

    /**
     * Monitor video calls with types 1 to 3, values that overlap those of other groups.
     */
    public static final String GET_DEVICE_MONITOR_VIDEO_LIST_PATH = "/accountApi/V3/getDeviceMonitorVideoList";
    public static final int GET_DEVICE_MONITOR_VIDEO_LIST_TYPE = 1;
    public static final String GET_DEVICE_MONITOR_VIDEO_BY_VIDEO_ID_PATH = "/accountApi/V3/getDeviceMonitorVideoByVideoId";
    public static final int GET_DEVICE_MONITOR_VIDEO_BY_VIDEO_ID_TYPE = 2;
    public static final String DELETE_DEVICE_MONITOR_VIDEO_PATH = "/accountApi/V3/deleteDeviceMonitorVideoByVideoId";
    public static final int DELETE_DEVICE_MONITOR_VIDEO_TYPE = 3;
}
