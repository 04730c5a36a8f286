/*
 * Queries the device's edog attributes with ApiRequests.getEdogAttr and uses fastjson to map the
 * JSON reply onto HisiEdogAttr.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class HisiEdogAttrRequest extends BaseRequestCallback<HisiEdogAttr>{

    public HisiEdogAttrRequest(Context context, ResponseListener<HisiEdogAttr> callback) {
        super(context, callback);
    }

    public void query() {
        execute(ApiRequests.getEdogAttr(context));
    }

    @Override
    public HisiEdogAttr parseResponse(String response) {
        // An empty or null reply yields null, so listeners must handle a missing HisiEdogAttr.
        if(TextUtils.isEmpty(response)) {
            return null;
        }

        return JSON.parseObject(response, HisiEdogAttr.class);
    }
}
