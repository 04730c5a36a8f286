/*
 * Sends a caller-supplied value with the wakeup video state request and maps the JSON reply onto
 * WakeupVideoState with fastjson.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.WakeupVideoState;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is used to get the wakeup video state
 */
public class GetWakeupState extends BaseRequestCallback<WakeupVideoState> {

    public GetWakeupState(Context context, ResponseListener<WakeupVideoState> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        // The value goes straight into ApiRequests.getWakeupState, and this class does not check
        // it.
        execute(ApiRequests.getWakeupState(context, value));
    }

    @Override
    public WakeupVideoState parseResponse(String response) {
        // A null or empty body gives null. Malformed JSON is not caught and propagates out of
        // parseObject.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, WakeupVideoState.class);
    }
}
