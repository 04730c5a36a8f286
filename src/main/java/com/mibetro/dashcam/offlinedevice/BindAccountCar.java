/*
 * Posts a request that binds a device to an account car. The token body carries the device id,
 * account car id and bind type, and this object is the response handler.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class BindAccountCar extends ApiResponseListener<Boolean> {

    public BindAccountCar(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
        // ARouter fills this instance's injectable fields once the base constructor has run.
        ARouter.getInstance().inject(this);
    }

    public void bindAccountCar(String deviceId, long accountId, int bindType) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("accountCarId", accountId);
        requestBody.addParam("bindType", bindType);
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // The reply body is not read, so true carries no server data beyond the call reaching
        // parse.
        return true;
    }
}
