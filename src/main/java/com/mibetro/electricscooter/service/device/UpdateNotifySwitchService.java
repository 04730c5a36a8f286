/*
 * Saves a device's notification switch settings. It flattens a NotifySwitch into request
 * parameters, posts them, and reports the resultBodyObject flag to the listener as a Boolean.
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
 * 更新通知开关相关接口
 */

public class UpdateNotifySwitchService extends ApiResponseListener<Boolean> {

    public UpdateNotifySwitchService(final Context context, final ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void updateNotifySwitch(NotifySwitch notifySwitch) {
        TokenRequestBody builder = new TokenRequestBody(context);
        // fastjson turns the bean into a JSON object, and each of its properties becomes a
        // separate request parameter.
        builder.addParams((com.alibaba.fastjson.JSONObject) JSON.toJSON(notifySwitch));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/updateNotifySwitch",
                builder.toString(), UpdateNotifySwitchService.this);
    }

    @Override
    public Boolean parse(JSONObject object) {
            return object.optBoolean("resultBodyObject");
    }
}
