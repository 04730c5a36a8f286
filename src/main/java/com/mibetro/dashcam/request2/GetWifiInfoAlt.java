/*
 * Fetches Wi-Fi information through ApiRequests.getWifiInfoAlt. It parses the reply into the same
 * HisiWifiInfo type, with the same rules as GetWifiInfo.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class GetWifiInfoAlt extends BaseRequestCallback<HisiWifiInfo> {

    public GetWifiInfoAlt(Context context, ResponseListener<HisiWifiInfo> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getWifiInfoAlt(context));
    }

    @Override
    public HisiWifiInfo parseResponse(String response) {
        // A null or empty body gives null. Malformed JSON propagates out of parseObject uncaught.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiWifiInfo.class);
    }
}
