/*
 * Asks the server to bind a device to an account car and reports its boolean reply. bindDevice
 * puts the car id, bind type and device id, each as a string, into a token-carrying body. It posts
 * that body with this object as the listener, so the reply comes back through parse.
 */
package com.mibetro.smartmirror.carbinding;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class BindCarAccountService extends ApiResponseListener<Boolean> {

    public BindCarAccountService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void bindDevice(long carId, int type, String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", String.valueOf(carId));
        requestBody.addParam("bindType", String.valueOf(type));
        requestBody.addParam("deviceID", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/carserviceApi/V2/deviceBindAccountCar",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject json) {
        // optBoolean yields false when resultBodyObject is missing or not a boolean, so a
        // malformed reply reads as a failed bind.
        return json.optBoolean("resultBodyObject");
    }
}
