/*
 * Posts one alarm id in a token request body to the alarm-delete endpoint. The service handles its
 * own response, and parse reduces it to a Boolean for the listener.
 */
package com.mibetro.electricscooter.service.device;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 删除设备告警
 */

public class DeleteDeviceAlarmService extends ApiResponseListener<Boolean> {

    public DeleteDeviceAlarmService(final Context context, final ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteDeviceAlarm(String id) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("id", id);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/deleteDeviceAlarm",
                builder.toString(), DeleteDeviceAlarmService.this);
    }

    @Override
    public Boolean parse(JSONObject object) {
        // A missing or non-boolean resultBodyObject reads as false, which looks the same as a
        // refused delete.
        return object.optBoolean("resultBodyObject");
    }
}
