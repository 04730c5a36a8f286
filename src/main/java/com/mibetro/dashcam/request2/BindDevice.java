/*
 * Sends a bind request carrying a caller-supplied value and turns the device's JSON reply into a
 * HisiBindResult for the listener. It goes through getService().getWithCache rather than execute,
 * unlike the other requests in this package.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiBindResult;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is used to retrieve the result of a binding request.
 */
public class BindDevice extends BaseRequestCallback<HisiBindResult> {

    public BindDevice(Context context, ResponseListener<HisiBindResult> responseListener) {
        super(context, responseListener);
    }

    public void sendBind(String value) {
        getService().getWithCache(ApiRequests.bindDevice(context, value), this, false, false, false);
    }

    @Override
    public HisiBindResult parseResponse(String response) {
        // A null or empty body gives null. Malformed JSON is not caught here, so fastjson's
        // exception leaves parseResponse.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiBindResult.class);
    }
}
