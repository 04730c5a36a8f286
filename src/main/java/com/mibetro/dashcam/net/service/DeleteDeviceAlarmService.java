/*
 * Deletes one device alarm by its id: deleteDeviceAlarm posts the id to the deleteDeviceAlarm
 * endpoint with this object as the response listener, and parse turns the reply into a Boolean.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteDeviceAlarmService extends ApiResponseListener<Boolean> {

    public DeleteDeviceAlarmService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void deleteDeviceAlarm(String id) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("id", id);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/deleteDeviceAlarm",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // A missing or non-boolean resultBodyObject gives false through optBoolean, so only an
        // explicit true from the server reports success.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
