/*
 * Loads a single device alarm chosen by deviceId and alarmId. getDeviceAlarm posts both ids to the
 * getDeviceAlarm endpoint with this object as the response listener, and parse decodes
 * resultBodyObject with fastjson into a DeviceAlarm.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetDeviceAlarmService extends ApiResponseListener<DeviceAlarm> {

    public GetDeviceAlarmService(Context context, ResponseListener<DeviceAlarm> callback) {
        super(context, callback);
    }

    public void getDeviceAlarm(String deviceId, String alarmId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("alarmId", alarmId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getDeviceAlarm",
                requestBody.toString(),
                this);
    }

    @Override
    public DeviceAlarm parse(JSONObject jsonObject) {
        // optString gives the value's JSON text, or an empty string when the key is absent, and
        // fastjson parses that text into a DeviceAlarm.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), DeviceAlarm.class);
    }
}
