/*
 * Adds three numeric error codes to the shared base set, each constant named after its own value.
 */
package com.mibetro.midrive.app.constants;

import com.mibetro.midrive.base.constants.BaseErrorCodes;

public class ErrorCodes extends BaseErrorCodes {
    public static final int ERROR_CODE_503001 = 503001;
    public static final int ERROR_CODE_502003 = 502003;
    public static final int ERROR_CODE_503005 = 503005;

}
