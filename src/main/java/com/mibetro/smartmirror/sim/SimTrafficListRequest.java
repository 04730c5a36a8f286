/*
 * Posts a device id to the traffic list endpoint and turns the resultBodyObject array into a list
 * of SimTrafficQuery for the listener.
 */
package com.mibetro.smartmirror.sim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.SimTrafficQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimTrafficListRequest extends ApiResponseListener<List<SimTrafficQuery>> {

    public SimTrafficListRequest(Context context, ResponseListener<List<SimTrafficQuery>> responseListener) {
        super(context, responseListener);
    }


    public void requestTrafficList(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // TokenRequestBody is built from the context and carries the device id as its only added
        // parameter.
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/mobiledataApi/simClickTrafficV2", requestBody.toString(), this);
    }

    @Override
    public List<SimTrafficQuery> parse(JSONObject jsonObject) {
        List<SimTrafficQuery> list = JSON.parseArray(jsonObject.optString("resultBodyObject"), SimTrafficQuery.class);
        // A null parse result becomes an empty list; otherwise the items are copied into a new
        // ArrayList that the caller may modify.
        return list == null ? new ArrayList<SimTrafficQuery>() : new ArrayList<>(list);
    }
}
