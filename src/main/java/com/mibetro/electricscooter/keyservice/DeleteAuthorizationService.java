/*
 * Asks the server to delete one authorization for a device and reports the outcome as a Boolean.
 * deleteAuthorization puts the device id and authorization id in a token request body and posts
 * it, passing this instance as the reply handler. parse then reads the result flag from the reply.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteAuthorizationService extends ApiResponseListener<Boolean> {

    public DeleteAuthorizationService(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void deleteAuthorization(String deviceId, Integer id) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("id", id);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/deleteAuthorization", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // optBoolean yields false when the key is absent or not boolean-like, so a malformed reply
        // reads as a failed deletion.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
