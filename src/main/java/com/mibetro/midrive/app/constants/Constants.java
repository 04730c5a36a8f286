package com.mibetro.midrive.app.constants;

/**
 * Hosts and pages of the older API family (interactor/*). The H5 pages, the upload address, the
 * app download address and the cloud clock offset are filled by ForceUpdateTasker from
 * /accountApi/getAppConfig; until then they keep these values.
 */
public class Constants {
    /** Base of the older API family; the system property mibetro.midrive.url points it elsewhere. */
    public static String MIDRIVE_DOMAIN = System.getProperty("mibetro.midrive.url", "https://api.midrive.example");
    /** The traffic-violation API; the system property mibetro.juhe.url points it elsewhere. */
    public static String JUHE_DOMAIN = System.getProperty("mibetro.juhe.url", "https://v.juhe.cn");
    /** The dashcam's HTTP server on its Wi-Fi hotspot; the system property mibetro.hotspot.url points it elsewhere. */
    public static String CARDVR_HOST = System.getProperty("mibetro.hotspot.url", "http://192.168.43.1:8081");

    public static String API_RESOURCE_UPLOAD = MIDRIVE_DOMAIN + "/resourceApi/uploadFile";
    /** Local time minus cloud time, in milliseconds. */
    public static long CLOUD_TIME_DELTA = 0;
    public static String APP_DOWNLOAD_URL;

    public static String H5_TRAFFIC_QUERY;
    public static String H5_TRIP_COUNT;
    public static String H5_TRAFFIC_NONAUTH;
    public static String H5_TRAFFIC_NNOFFICIAL;
    public static String H5_TRAFFIC_NOACTIVE;
    public static String H5_TRAFFIC_NOSIM;
    public static String H5_REALNAME_NONAUTH;
    public static String H5_REALNAME_NOACTIVE;
    public static String H5_UNICOM_AUTH_URL;
    public static String H5_WIFI_HELPER;
    public static String H5_QR_HELPER;
    public static String H5_DEVICE_USE_HELP;
    public static String WX_JIEREN_URL;
}
