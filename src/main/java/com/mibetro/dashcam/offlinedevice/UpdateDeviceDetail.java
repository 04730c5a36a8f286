/*
 * Renames a device on the server by sending its offline device id and new nickname to the V3
 * update endpoint.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UpdateDeviceDetail extends ApiResponseListener<Boolean> {

    public UpdateDeviceDetail(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void updateDeviceDetail(String offlineDeviceId, String nickName) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The parameter key is offlineDeviceId, not the deviceId used by the other calls here.
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        requestBody.addParam("deviceNickName", nickName);
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V3/updateDeviceDetail", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // Any reply that reaches parse yields true.
        return true;
    }
}
