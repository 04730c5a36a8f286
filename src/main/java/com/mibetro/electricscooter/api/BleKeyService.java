/*
 * Requests a device's Bluetooth key from the server and delivers it to the listener as a BleKey.
 * requestBleKey posts the device id with this object as the callback, and parse decodes
 * resultBodyObject.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.BleKey;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class BleKeyService extends ApiResponseListener<BleKey> {

    public BleKeyService(Context context, ResponseListener<BleKey> responseListener) {
        super(context, responseListener);
    }

    public void requestBleKey(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // Passing this as the callback routes the server reply back into parse below.
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/appGetBlueKey",
                requestBody.toString(), this);
    }

    @Override
    public BleKey parse(JSONObject jbody) {
        return JSON.parseObject(jbody.optString("resultBodyObject"), BleKey.class);
    }
}
