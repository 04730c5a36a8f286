/*
 * Posts a pluginDeviceId and deviceId pair to the activateCheck endpoint, with this object as the
 * response listener, and reduces the server's reply to a Boolean in parse.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class ActivateCheckService extends ApiResponseListener<Boolean> {

    public ActivateCheckService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void checkActivation(String pluginDeviceId, String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("pluginDeviceId", pluginDeviceId);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/activateCheck",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // optBoolean gives false when resultBodyObject is missing or is not a boolean, so an
        // unreadable reply reads as false rather than failing.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
