/*
 * Fetches the SIM plugin details for a device. getSimPluginDetail posts deviceId to the
 * getSimPluginDetail endpoint with this object as the response listener, and parse decodes
 * resultBodyObject into a SimPluginDetail with fastjson.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetSimPluginDetailService extends ApiResponseListener<SimPluginDetail> {

    public GetSimPluginDetailService(Context context, ResponseListener<SimPluginDetail> callback) {
        super(context, callback);
    }

    public void getSimPluginDetail(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getSimPluginDetail",
                requestBody.toString(),
                this);
    }

    @Override
    public SimPluginDetail parse(JSONObject jsonObject) {
        // Unlike the subdevice services, nothing is cached locally here; the decoded object goes
        // straight back as the result. A missing key leaves fastjson an empty string.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), SimPluginDetail.class);
    }
}
