/*
 * Fetches the current SD card state and maps the JSON reply onto HisiSDState with fastjson. fetch
 * starts the request and parseResponse converts the reply.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is used to get current sd card state
 */

public class GetSdState extends BaseRequestCallback<HisiSDState> {

    public GetSdState(Context context, ResponseListener<HisiSDState> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getSdState(context));
    }

    @Override
    public HisiSDState parseResponse(String response) {
        // A null or empty body gives null, which the listener must handle. A malformed body is not
        // caught, so the parse exception leaves this method.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiSDState.class);
    }
}
