/*
 * Posts a request that unbinds a device from an account car, using the device id and account car
 * id in a token body.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DebindAccountCar extends ApiResponseListener<Boolean> {

    public DebindAccountCar(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void debindAccountCar(String deviceId, long accountId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("accountCarId", accountId);
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // Any reply that reaches parse counts as success; its body is never read.
        return true;
    }
}
