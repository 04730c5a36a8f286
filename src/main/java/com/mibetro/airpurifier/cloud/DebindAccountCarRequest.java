/*
 * Asks the cloud to unbind a device from an account car. The device ID and car ID go into a
 * token-carrying body that is posted with this object as listener.
 */
package com.mibetro.airpurifier.cloud;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DebindAccountCarRequest extends ApiResponseListener<Boolean> {

    public DebindAccountCarRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void debindFromAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("accountCarId", accountCarId);
        getDefaultOptions().postBody(
            configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar",
            tokenRequestBody.toString(),
            this);
    }

    @Override
    public Boolean parse(JSONObject jsonData) {
        // The reply content is ignored; parse always yields TRUE.
        return Boolean.TRUE;
    }
}
