/*
 * Asks the server to unlink an offline device from an account car. It is the counterpart of the
 * bind request, but it sends no bind type. Any reply that reaches parse is treated as success.
 */
package com.mibetro.tirepressure.api;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UnbindAccountCarRequest extends ApiResponseListener<Boolean> {

    public UnbindAccountCarRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void unbindAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        body.addParam("accountCarId", accountCarId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", body.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resultObj) {
        return true;
    }
}
