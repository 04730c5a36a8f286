/*
 * Requests one page of brief trip entries for a device, at most PAGE_COUNT per request, and
 * decodes the reply into a TripListResponse. Paging is driven by an optional lastTs value passed
 * in by the caller.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.TripListResponse;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class TripListService extends ApiResponseListener<TripListResponse> {
    /**
     * Page size sent as pageCount on every request, as the string "20".
     */
    public static final int PAGE_COUNT = 20;

    public TripListService(Context context, ResponseListener<TripListResponse> responseListener) {
        super(context, responseListener);
    }

    public void requestTripList(String deviceId, Long lastTs) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // A null lastTs leaves the key out, so the request carries no starting point. A value such
        // as 1000 is sent as the string "1000".
        if (lastTs != null) {
            requestBody.addParam("lastTs", String.valueOf(lastTs));
        }
        requestBody.addParam("pageCount", String.valueOf(PAGE_COUNT));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/V2/getDeviceTripBirefList",
                requestBody.toString(), this);
    }

    @Override
    public TripListResponse parse(JSONObject jbody) {
        return JSON.parseObject(jbody.optString("resultBodyObject"), TripListResponse.class);
    }
}
