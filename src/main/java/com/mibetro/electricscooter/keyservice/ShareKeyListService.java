/*
 * Lists the shared keys granted for a device. requestShareKeys posts the device id in a token
 * request body with this instance as the reply handler. parse turns the nested result into a list
 * of ShareKey objects.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.ShareKey;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class ShareKeyListService extends ApiResponseListener<List<ShareKey>> {

    public ShareKeyListService(Context context, ResponseListener<List<ShareKey>> responseListener) {
        super(context, responseListener);
    }

    public void requestShareKeys(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/listAuthorizationSharedKey", requestBody.toString(), this);
    }

    @Override
    public List<ShareKey> parse(JSONObject jsonObject) {
        String resultBody = jsonObject.optString("resultBodyObject");
        // parseArray maps each array element onto its own ShareKey, and the list keeps the order
        // of the reply.
        return JSON.parseArray(resultBody, ShareKey.class);
    }
}
