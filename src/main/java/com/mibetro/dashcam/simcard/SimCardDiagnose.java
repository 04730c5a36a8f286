/*
 * Sends a device id and IMSI to the SIM diagnose endpoint and returns the server's Boolean
 * verdict.
 */
package com.mibetro.dashcam.simcard;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SimCardDiagnose extends ApiResponseListener<Boolean> {

    public SimCardDiagnose(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void diagnoseSim(String deviceId, String imsi) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("imsi", imsi);
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/mobiledataApi/V3/diagnoseSim", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // resultBodyObject is read with optBoolean, so a missing or non-boolean value becomes
        // false, not an error.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
