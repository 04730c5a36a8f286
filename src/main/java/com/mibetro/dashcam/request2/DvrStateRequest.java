/*
 * Queries the device state with ApiRequests.getDvrState and uses fastjson to map the JSON reply
 * onto a DvrState.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DvrStateRequest extends BaseRequestCallback<DvrState> {

    public DvrStateRequest(Context context, ResponseListener<DvrState> callback) {
        super(context, callback);
    }

    public void query() {
        execute(ApiRequests.getDvrState(context));
    }

    @Override
    public DvrState parseResponse(String data) {
        // An empty or null body returns null instead of being parsed, so listeners must accept a
        // null DvrState.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return JSON.parseObject(data, DvrState.class);
    }
}
