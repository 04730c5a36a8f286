/*
 * Fetches one page of a device's trip briefs, PAGE_SIZE (20) per page. getTripList posts the
 * device id, the page size and, when one is given, the lastTs value. parse maps resultBodyObject
 * onto a SmartMirroTripResponse.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.SmartMirroTripResponse;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.TRIP_BRIEF_LIST_PATH;

public class TripListService extends ApiResponseListener<SmartMirroTripResponse> {

    public static final int PAGE_SIZE = 20;

    public TripListService(Context context, ResponseListener<SmartMirroTripResponse> listener) {
        super(context, listener);
    }

    public void getTripList(String deviceId, Long lastTs) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // A null lastTs leaves the parameter out, so that request carries only deviceId and
        // pageCount. Numbers are sent as strings; for example, a lastTs of 1500 goes out as "1500"
        // and pageCount as "20".
        if (lastTs != null) {
            requestBody.addParam("lastTs", String.valueOf(lastTs));
        }
        requestBody.addParam("pageCount", String.valueOf(PAGE_SIZE));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + TRIP_BRIEF_LIST_PATH, requestBody.toString(), this);
    }

    @Override
    public SmartMirroTripResponse parse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), SmartMirroTripResponse.class);
    }

}
