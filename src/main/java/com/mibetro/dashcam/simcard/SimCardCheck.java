/*
 * Asks the server whether a SIM, identified by its IMSI, is an official card, and returns the
 * answer as a Boolean.
 */
package com.mibetro.dashcam.simcard;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SimCardCheck extends ApiResponseListener<Boolean> {

    public SimCardCheck(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void checkSimCard(String imsi) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("imsi", imsi);
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/mobiledataApi/V3/checkSimCardOfficialForApp", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // optBoolean gives false when resultBodyObject is missing or not a boolean, and it also
        // accepts the strings "true" and "false".
        return jsonObject.optBoolean("resultBodyObject");
    }
}
