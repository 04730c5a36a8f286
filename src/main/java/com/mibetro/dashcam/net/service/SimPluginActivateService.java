/*
 * Posts deviceId and pluginDeviceId to the simPluginActivate endpoint, with this object as the
 * response listener.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SimPluginActivateService extends ApiResponseListener<Boolean> {

    public SimPluginActivateService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void simPluginActivate(String deviceId, String pluginDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pluginDeviceId", pluginDeviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/simPluginActivate",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // The reply body is not read: whenever parse runs it yields true, so the Boolean result
        // carries nothing from resultBodyObject.
        return true;
    }
}
