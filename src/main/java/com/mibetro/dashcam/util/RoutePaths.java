/*
 * Route path strings held as constants, each starting with /dashcam, so screens are named in one
 * place instead of by repeated literals.
 */
package com.mibetro.dashcam.util;

/**
 * Description : 路由path
 */

public class RoutePaths {

    public static final String webViewPath = "/dashcam/webview";

    public static final String aboutPath = "/dashcam/about";
    public static final String helpPath = "/dashcam/help";

    public static final String stepOnePath = "/dashcam/step/one";

    public static final String bleStepOnePath = "/dashcam/ble/step/one";

    public static final String categoryStepOnePath = "/dashcam/category/step/one";

}
