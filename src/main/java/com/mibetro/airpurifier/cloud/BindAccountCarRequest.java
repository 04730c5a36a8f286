/*
 * Asks the cloud to bind a device to an account car. bindToAccountCar puts the device ID, car ID
 * and bind type into a token-carrying body and posts it, with this object receiving the reply.
 */
package com.mibetro.airpurifier.cloud;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class BindAccountCarRequest extends ApiResponseListener<Boolean> {

    public BindAccountCarRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void bindToAccountCar(String deviceId, long accountCarId, int bindType) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("accountCarId", accountCarId);
        tokenRequestBody.addParam("bindType", bindType);
        getDefaultOptions().postBody(
            configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar",
            tokenRequestBody.toString(),
            this);
    }

    @Override
    public Boolean parse(JSONObject jsonData) {
        // The reply body is never read; any response that reaches parse is reported as TRUE.
        return Boolean.TRUE;
    }
}
