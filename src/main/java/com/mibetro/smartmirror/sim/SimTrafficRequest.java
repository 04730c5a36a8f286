/*
 * Posts a device id and IMSI to the traffic scan endpoint and reports the boolean held in
 * resultBodyObject.
 */
package com.mibetro.smartmirror.sim;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SimTrafficRequest extends ApiResponseListener<Boolean> {

    public SimTrafficRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }


    public void requestTraffic(String deviceId, String imsi) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("imsi", imsi);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/mobiledataApi/simScanTraffic", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // optBoolean gives false when the field is missing or cannot be read as a boolean, so an
        // absent field reads as a negative answer.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
