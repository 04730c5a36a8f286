/*
 * Fetches the device's 4G status and maps the JSON reply onto Status4g with fastjson. fetch sends
 * the request and parseResponse converts the reply.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class Get4gStatus extends BaseRequestCallback<Status4g> {

    public Get4gStatus(Context context, ResponseListener<Status4g> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.get4gStatus(context));
    }

    @Override
    public Status4g parseResponse(String response) {
        // A null or empty body gives null, so the listener must accept a null result. Malformed
        // JSON is not caught and propagates out of parseObject.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, Status4g.class);
    }
}
