/*
 * Queries the device's edog version with ApiRequests.getEdogVersion and uses fastjson to map the
 * JSON reply onto HisiEdogVersion.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiEdogVersion;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class HisiEdogVersionRequest extends BaseRequestCallback<HisiEdogVersion> {

    public HisiEdogVersionRequest(Context context, ResponseListener<HisiEdogVersion> callback) {
        super(context, callback);
    }

    public void query() {
        execute(ApiRequests.getEdogVersion(context));
    }

    @Override
    public HisiEdogVersion parseResponse(String data) {
        // An empty or null reply yields null, so listeners must handle a missing HisiEdogVersion.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return JSON.parseObject(data, HisiEdogVersion.class);
    }
}
