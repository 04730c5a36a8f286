/*
 * Requests a device's position. getPosition posts deviceId to the getPosition endpoint with this
 * object as the response listener, and parse maps resultBodyObject onto a DevicePosition through
 * fastjson.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetPositionService extends ApiResponseListener<DevicePosition> {

    public GetPositionService(Context context, ResponseListener<DevicePosition> callback) {
        super(context, callback);
    }

    public void getPosition(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getPosition",
                requestBody.toString(),
                this);
    }

    @Override
    public DevicePosition parse(JSONObject jsonObject) {
        // The org.json reply is bridged to fastjson by taking resultBodyObject as text. An absent
        // key becomes an empty string before parsing.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), DevicePosition.class);
    }
}
