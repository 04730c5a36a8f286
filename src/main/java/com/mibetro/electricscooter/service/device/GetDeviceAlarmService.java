/*
 * Fetches a single alarm for a device and converts the resultBodyObject string into a DeviceAlarm
 * with fastjson. The service posts the request and acts as its own response handler, so the
 * listener receives the parsed object.
 */
package com.mibetro.electricscooter.service.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.DeviceAlarm;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 获取设备告警
 */

public class GetDeviceAlarmService extends ApiResponseListener<DeviceAlarm> {

    public GetDeviceAlarmService(final Context context, final ResponseListener<DeviceAlarm> listener) {
        super(context, listener);
    }

    public void getDeviceAlarm(String deviceId, String id) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        // The id argument is sent under the alarmId key.
        builder.addParam("alarmId", id);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getDeviceAlarm",
                builder.toString(), GetDeviceAlarmService.this);
    }

    @Override
    public DeviceAlarm parse(JSONObject object) {
        return JSON.parseObject(object.optString("resultBodyObject"), DeviceAlarm.class);
    }
}
