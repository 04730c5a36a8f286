/*
 * Fetches the ADAS settings and maps the device's JSON reply onto HisiAdasAttr. fetch starts the
 * request and parseResponse converts the reply for the listener.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is to retrieve ADAS setting.
 */

public class GetAdasAttr extends BaseRequestCallback<HisiAdasAttr> {

    public GetAdasAttr(Context context, ResponseListener<HisiAdasAttr> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getAdasAttr(context));
    }

    @Override
    public HisiAdasAttr parseResponse(String response) {
        // A null or empty body gives null instead of a parse attempt. A malformed body is not
        // caught, so fastjson's exception escapes this method.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiAdasAttr.class);
    }
}
