/*
 * Reads a device's notification switch settings. It posts the device id in a token request body
 * and converts the resultBodyObject string into a NotifySwitch with fastjson. The service handles
 * the response itself and passes the parsed object to the listener.
 */
package com.mibetro.electricscooter.service.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.NotifySwitch;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 获取通知开关相关接口
 */

public class GetNotifySwitchService extends ApiResponseListener<NotifySwitch> {

    public GetNotifySwitchService(final Context context, final ResponseListener<NotifySwitch> listener) {
        super(context, listener);
    }

    public void getNotifySwitch(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getNotifySwitch",
                builder.toString(), GetNotifySwitchService.this);
    }

    @Override
    public NotifySwitch parse(JSONObject object) {
        return JSON.parseObject(object.optString("resultBodyObject"), NotifySwitch.class);
    }
}
