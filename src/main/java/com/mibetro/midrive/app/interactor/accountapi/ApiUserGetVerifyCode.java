/*
 * Requests a verification code for a mobile number from the account service and attaches an MD5
 * signature built over the number and a timestamp. verify builds and posts the parameters, and
 * parseResult passes the resultBodyObject string on to the handler.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.base.util.CryptoUtils;

import java.util.Map;

import org.json.JSONObject;

public class ApiUserGetVerifyCode extends BaseHttpInteractor<String> {

    public ApiUserGetVerifyCode(Context context, ResponseHandler<String> responseHandler) {
        super(context, responseHandler);
    }

    public void verify(String mobile) {
        // The timestamp is local epoch milliseconds minus Constants.CLOUD_TIME_DELTA. With a clock
        // of 1000500 and a delta of 500, "1000000" is sent. That same string is both sent and
        // signed, so the two must stay identical.
        String ts = String.valueOf((System.currentTimeMillis() - Constants.CLOUD_TIME_DELTA));
        // sign = md5(mobile + timestamp + secret)
        String signCode = mobile + ts + "YOUR_SIGN_SECRET";
        Map<String, String> parasMap = genParasMap();
        parasMap.put("mobile", mobile);
        parasMap.put("type", "1");
        parasMap.put("timestamp", ts);
        parasMap.put("sign", CryptoUtils.md5Hex(signCode));
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/userGetVerifyCode", parasMap, this);
    }

    @Override
    public String parseResult(JSONObject jsonObject) {
        // optString yields an empty string when resultBodyObject is absent, so in that case the
        // handler gets "" rather than null.
        return jsonObject.optString("resultBodyObject");
    }
}
