/*
 * Carries a server reply: an error flag, a numeric code and message, and a typed body. Callers
 * test isSuccess, which reads only the flag, and on failure can turn errorCode into a string
 * resource for display.
 */
package com.mibetro.midrive.base.model;

import androidx.annotation.StringRes;

import com.mibetro.midrive.base.R;

public class MaiCommonResult<T> {
    public int errorCode;
    public String errorMessage;
    public boolean error;
    /**
     * Payload of generic type T; nothing here sets it or checks it against the error flag.
     */
    public T resultBodyObject;

    public boolean isSuccess() {
        return !error;
    }

    public
    @StringRes
    Integer getDisplayErrorStringRes() {
        // Matches errorCode against fixed server codes; some share one message, as 5002005 and
        // 5002006 both give verify_err, and 5002003 and 5002009 both give verift_code_lock.
        switch (errorCode) {
            case 500200:
                return R.string.login_account_not_exsit;
            case 5002011:
                return R.string.login_account_pwd_err;
            case 5002008:
                return R.string.regist_account_exist;
            case 5002012:
                return R.string.request_email_illegal;
            case 501600:
                return R.string.request_parameter_illegal;
            case 5002013:
                return R.string.request_phone_illegal;
            case 500000:
                return R.string.sever_internal_error;
            case 5002005:
            case 5002006:
                return R.string.verify_err;
            case 5002007:
                return R.string.verift_code_expired;
            case 5002002:
                return R.string.verift_code_frequent;
            case 5002010:
                return R.string.verift_code_get_fail;
            case 5002003:
            case 5002009:
                return R.string.verift_code_lock;
            case 500005:
                return R.string.verift_code_server_error_wait;
            case 5002004:
                return R.string.verift_code_too_many;
            case 503401:
                return R.string.device_not_belong_user;
            case 503004:
                return R.string.find_sensitive_word;
            case 503006:
                return R.string.community_system_maintenance;
        }

        // Any code not listed, including the default 0, falls back to net_error, so the result is
        // never null.
        return R.string.net_error;
    }

    @Override
    public String toString() {
        return "error: " + error + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage;
    }
}
