/*
 * Fetches a device's private key from the server and turns the reply into a DeviceKey.
 * requestPrivateKey posts the device id inside a token request body, passing this instance as the
 * reply handler. parse maps the nested result onto DeviceKey with fastjson.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.DeviceKey;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeviceKeyService extends ApiResponseListener<DeviceKey> {

    public DeviceKeyService(Context context, ResponseListener<DeviceKey> responseListener) {
        super(context, responseListener);
    }

    public void requestPrivateKey(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/appGetEscooterPrivateKey", requestBody.toString(), this);
    }

    @Override
    public DeviceKey parse(JSONObject jsonObject) {
        // optString turns a nested object into its JSON text, which fastjson then maps field by
        // field onto DeviceKey.
        String resultBody = jsonObject.optString("resultBodyObject");
        return JSON.parseObject(resultBody, DeviceKey.class);
    }
}
