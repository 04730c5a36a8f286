/*
 * Asks the server to authorize a new shared key for a device, valid for a given number of days,
 * and returns the resulting ShareKey. authorizeShareKey posts the request with this instance as
 * the reply handler. parse maps the nested result onto ShareKey with fastjson.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.ShareKey;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class ShareKeyService extends ApiResponseListener<ShareKey> {

    public ShareKeyService(Context context, ResponseListener<ShareKey> responseListener) {
        super(context, responseListener);
    }

    public void authorizeShareKey(String deviceId, int validDays) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // validDays is sent as given; no range check happens here, so zero or negative values
        // reach the server unchanged.
        requestBody.addParam("validDays", validDays);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/authorizeSharedKey", requestBody.toString(), this);
    }

    @Override
    public ShareKey parse(JSONObject jsonObject) {
        String resultBody = jsonObject.optString("resultBodyObject");
        return JSON.parseObject(resultBody, ShareKey.class);
    }
}
