/*
 * Posts a device id, IMSI and type to getSimScanRequestUrlV2 in a token-bearing request body. The
 * object passes itself as the callback, and parse maps the resultBodyObject field onto
 * SimRealNameInfo for the listener.
 */
package com.mibetro.smartmirror.sim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.SimRealNameInfo;

import org.json.JSONObject;

public class SimRealNameRequest extends ApiResponseListener<SimRealNameInfo> {

    public SimRealNameRequest(Context context, ResponseListener<SimRealNameInfo> responseListener) {
        super(context, responseListener);
    }

    public void requestRealName(String deviceId, String imsi, String type) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("imsi", imsi);
        requestBody.addParam("type", type);
        // The base URL comes from the inherited config provider; passing this routes the reply
        // into parse.
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/mobiledataApi/getSimScanRequestUrlV2", requestBody.toString(), this);
    }

    @Override
    public SimRealNameInfo parse(JSONObject jsonObject) {
        // resultBodyObject is read as a JSON string and then mapped field by field onto
        // SimRealNameInfo.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), SimRealNameInfo.class);
    }
}
