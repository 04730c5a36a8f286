/*
 * Asks the server to unbind a device from an account car. unbindDevice posts the car id and device
 * id in a token-carrying body with this object as the listener, and parse reads the boolean
 * result.
 */
package com.mibetro.smartmirror.carbinding;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UnbindCarAccountService extends ApiResponseListener<Boolean> {

    public UnbindCarAccountService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void unbindDevice(long carId, String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", String.valueOf(carId));
        requestBody.addParam("deviceID", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/carserviceApi/V2/debindDeviceAccountCar",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject json) {
        // A missing or non-boolean resultBodyObject becomes false here, so a malformed reply reads
        // as a failed unbind.
        return json.optBoolean("resultBodyObject");
    }
}
