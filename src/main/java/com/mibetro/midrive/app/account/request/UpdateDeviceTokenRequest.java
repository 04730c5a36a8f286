/*
 * Registers a device token with the account. updateDeviceToken adds deviceToken to a token request
 * body and posts it, and parse maps resultBodyObject onto a DeviceTokenResponse.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DeviceTokenResponse;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UpdateDeviceTokenRequest extends ApiResponseListener<DeviceTokenResponse> {

    public UpdateDeviceTokenRequest(Context context, ResponseListener<DeviceTokenResponse> responseListener) {
        super(context, responseListener);
    }

    public void updateDeviceToken(String deviceToken) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        // The value is sent as given with no empty check, unlike the login requests, which only
        // add a non-empty pusher token.
        bodyer.addParam("deviceToken", deviceToken);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/updateDeviceToken",
                bodyer.toString(), this);
    }

    @Override
    public DeviceTokenResponse parse(JSONObject json) {
        // A missing resultBodyObject yields a null response object.
        return JSON.parseObject(json.optString("resultBodyObject"), DeviceTokenResponse.class);
    }
}
