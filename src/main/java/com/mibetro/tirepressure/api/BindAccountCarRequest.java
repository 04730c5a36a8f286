/*
 * Asks the server to link an offline device to an account car, posting the device id, car id and
 * bind type in a token-bearing body. The reply's content is not read: parse returns true for any
 * response the base class passes to it.
 */
package com.mibetro.tirepressure.api;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class BindAccountCarRequest extends ApiResponseListener<Boolean> {

    public BindAccountCarRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void bindAccountCar(String deviceId, long accountCarId, int bindType) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        body.addParam("accountCarId", accountCarId);
        body.addParam("bindType", bindType);

        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar", body.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resultObj) {
        return true;
    }
}
