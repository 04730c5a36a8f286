/*
 * Sends a device's Bluetooth MAC, Wi-Fi MAC, SSID, id and challenge body to the V3 challenge
 * endpoint. It then maps the reply into an AuthChallengeResponse.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.AuthChallengeResponse;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class ChallengeAuth extends ApiResponseListener<AuthChallengeResponse> {

    public ChallengeAuth(Context context, ResponseListener<AuthChallengeResponse> listener) {
        super(context, listener);
    }

    public void challengeAuth(String btMac, String wifiMac, String ssid, String deviceId, String challengeBody) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("btMac", btMac);
        requestBody.addParam("wifiMac", wifiMac);
        requestBody.addParam("ssid", ssid);
        requestBody.addParam("challengeBody", challengeBody);
        // Unlike most calls in this package, this one goes to a V3 path; this object is passed as
        // the response handler.
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V3/challengeAuth", requestBody.toString(), this);
    }

    @Override
    public AuthChallengeResponse parse(JSONObject jsonObject) {
        // fastjson maps the resultBodyObject text field by field onto AuthChallengeResponse.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), AuthChallengeResponse.class);
    }
}
