/*
 * Requests a TutkToken for a device. getTutkToken posts deviceId to the getTutkToken endpoint with
 * this object as the response listener, and parse decodes resultBodyObject into a TutkToken with
 * fastjson.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetTutkTokenService extends ApiResponseListener<TutkToken> {

    public GetTutkTokenService(Context context, ResponseListener<TutkToken> callback) {
        super(context, callback);
    }

    public void getTutkToken(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getTutkToken",
                requestBody.toString(),
                this);
    }

    @Override
    public TutkToken parse(JSONObject jsonObject) {
        // The token is only returned; nothing here stores it. An absent key leaves fastjson an
        // empty string to parse.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), TutkToken.class);
    }
}
