/*
 * Reads a device's switch settings. getDeviceSwitch posts deviceId to the deviceSwitchApi
 * getDeviceSwitch endpoint with this object as the response listener, and parse converts
 * resultBodyObject with fastjson into a DeviceSwitch.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetDeviceSwitchService extends ApiResponseListener<DeviceSwitch> {

    public GetDeviceSwitchService(Context context, ResponseListener<DeviceSwitch> callback) {
        super(context, callback);
    }

    public void getDeviceSwitch(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/deviceSwitchApi/getDeviceSwitch",
                requestBody.toString(),
                this);
    }

    @Override
    public DeviceSwitch parse(JSONObject jsonObject) {
        // optString renders the nested value as JSON text, or as an empty string when it is
        // absent, so fastjson receives a string rather than an org.json object.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), DeviceSwitch.class);
    }
}
