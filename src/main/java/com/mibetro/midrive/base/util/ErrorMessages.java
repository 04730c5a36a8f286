package com.mibetro.midrive.base.util;

import android.content.Context;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.MaiCommonResult;

/**
 * Local texts for server error codes, from the table of MaiCommonResult.
 */
public class ErrorMessages {

    /**
     * Empty for a code the table does not know, so the caller can fall back to the server's own
     * message.
     */
    public static String getErrorMessage(int errorCode, Context context) {
        MaiCommonResult result = new MaiCommonResult();
        result.errorCode = errorCode;
        int res = result.getDisplayErrorStringRes();
        return res == R.string.net_error ? "" : context.getString(res);
    }
}
