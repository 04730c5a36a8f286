/*
 * Fetches the full cloud detail for one device. fetchDetail posts the device ID in a
 * token-carrying body, and parse maps the reply's resultBodyObject onto a DeviceWholeDetail for
 * the callback.
 */
package com.mibetro.airpurifier.cloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetDeviceDetailRequest extends ApiResponseListener<DeviceWholeDetail> {


    public GetDeviceDetailRequest(Context context, ResponseListener<DeviceWholeDetail> callback) {
        super(context, callback);
    }

    public void fetchDetail(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail",
                tokenRequestBody.toString(),
                this);
    }

    @Override
    public DeviceWholeDetail parse(JSONObject jsonData) {
        // An absent resultBodyObject reaches fastjson as an empty string, because optString
        // returns that rather than null.
        return JSON.parseObject(jsonData.optString("resultBodyObject"), DeviceWholeDetail.class);
    }
}
