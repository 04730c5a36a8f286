/*
 * Two shared integer result codes; 90002 also appears in ApiConstants.
 */
package com.mibetro.dashcam.api;

public class ResultCodes {
    public static final int NETWORK_ERROR_CODE = 20003;
    public static final int ACCOUNT_ERROR_CODE = 90002;
}
