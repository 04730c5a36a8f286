/*
 * Asks the server to generate a handle key for a device and returns it as a HandleKey. The request
 * is identified by the device id, the device MAC and the handle MAC. generateHandleKey posts these
 * with this instance as the reply handler, and parse maps the nested result onto HandleKey with
 * fastjson.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.HandleKey;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class HandleKeyService extends ApiResponseListener<HandleKey> {

    public HandleKeyService(Context context, ResponseListener<HandleKey> responseListener) {
        super(context, responseListener);
    }

    public void generateHandleKey(String deviceId, String deviceMac, String handleMac) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("deviceMac", deviceMac);
        requestBody.addParam("handleMac", handleMac);
        // keyType is always sent as 1, so callers cannot request another key type through this
        // method.
        requestBody.addParam("keyType", 1);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/appGenHandleKey", requestBody.toString(), this);
    }

    @Override
    public HandleKey parse(JSONObject jsonObject) {
        String resultBody = jsonObject.optString("resultBodyObject");
        return JSON.parseObject(resultBody, HandleKey.class);
    }
}
