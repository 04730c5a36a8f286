/*
 * Logs a user in with a mobile number and verification code, optionally with an xiaomiAccessToken
 * as well, and turns the reply into a UserToken. Both login overloads post to the same userLogin
 * endpoint with appType "2". parseResult deserialises the resultBodyObject string with fastjson
 * and hands the object to the handler.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.UserToken;

import java.util.Map;

import org.json.JSONObject;

public class ApiUserLogin extends BaseHttpInteractor<UserToken> {
    public ApiUserLogin(Context context, ResponseHandler<UserToken> responseHandler) {
        super(context, responseHandler);
    }

    public void login(String mobile, String verifyCode) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("mobile", mobile);
        parasMap.put("verifyCode", verifyCode);
        parasMap.put("appType", "2");
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/userLogin", parasMap, this);
    }

    /**
     * Sends the same request as the two-argument login plus an xiaomiAccessToken field. If a field
     * is added to one overload, the other needs it too.
     */
    public void login(String mobile, String verifyCode,String xiaomiAccessToken) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("mobile", mobile);
        parasMap.put("verifyCode", verifyCode);
        parasMap.put("appType", "2");
        parasMap.put("xiaomiAccessToken", xiaomiAccessToken);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/userLogin", parasMap, this);
    }

    @Override
    public UserToken parseResult(JSONObject jsonObject) {
        // The body arrives as a JSON string under resultBodyObject and is parsed a second time
        // into UserToken. Fields absent from that JSON keep UserToken's defaults.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), UserToken.class);
    }
}
