/*
 * Posts deviceId and pluginDeviceId to the simPluginDebind endpoint, with this object as the
 * response listener.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SimPluginDebindService extends ApiResponseListener<Boolean> {

    public SimPluginDebindService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void simPluginDebind(String deviceId, String pluginDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pluginDeviceId", pluginDeviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/simPluginDebind",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // parse ignores the body and returns true each time it is called, so any detail the server
        // puts in resultBodyObject is dropped.
        return true;
    }
}
