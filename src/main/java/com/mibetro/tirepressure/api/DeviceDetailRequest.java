/*
 * Fetches the full detail of one device by id and returns it as a DeviceWholeDetail. The id
 * travels in a token-bearing body. parse maps the reply's resultBodyObject with fastjson into the
 * model.
 */
package com.mibetro.tirepressure.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import org.json.JSONObject;

public class DeviceDetailRequest extends ApiResponseListener<DeviceWholeDetail> {

    public DeviceDetailRequest(Context context, ResponseListener<DeviceWholeDetail> listener) {
        super(context, listener);
    }

    public void getDeviceDetail(String deviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail", body.toString(), this);
    }

    @Override
    public DeviceWholeDetail parse(JSONObject resultObj) {
        // The body is read as text and parsed a second time, so a nested JSON object is handled
        // through its string form.
        String resultBodyObject = resultObj.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, DeviceWholeDetail.class);
    }
}
