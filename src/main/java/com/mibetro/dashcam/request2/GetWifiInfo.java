/*
 * Fetches the current Wi-Fi information and maps the JSON reply onto HisiWifiInfo with fastjson.
 * fetch sends the request and parseResponse converts the reply.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is used to get current wifi information
 */

public class GetWifiInfo extends BaseRequestCallback<HisiWifiInfo> {

    public GetWifiInfo(Context context, ResponseListener<HisiWifiInfo> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getWifiInfo(context));
    }

    @Override
    public HisiWifiInfo parseResponse(String response) {
        // A null or empty body yields null. A malformed body is not caught here, so fastjson's
        // exception escapes to the caller.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiWifiInfo.class);
    }
}
