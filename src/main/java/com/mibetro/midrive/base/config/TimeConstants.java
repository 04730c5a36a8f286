package com.mibetro.midrive.base.config;

import com.mibetro.midrive.base.BaseApplication;

/**
 * Values shared by the whole app that are known only at run time.
 */
public class TimeConstants {

    /**
     * Local clock minus the server's, in milliseconds: the server time is
     * System.currentTimeMillis() - timeOffset.
     */
    public static long timeOffset = 0;

    /**
     * The app's name in the user agent of its web views ("MiDrive/2.2.4").
     */
    public static final String UA_APP_NAME = "MiDrive";

    /**
     * The APP_PRODUCT meta-data value, sent as the _product_ header.
     */
    public static String productName;

    /**
     * True when the running application says logging is on.
     */
    public static boolean isLogEnabled() {
        BaseApplication application = BaseApplication.from(BaseApplication.getAppContext());
        return application != null && application.isLogEnabled();
    }
}
