/*
 * Binds a device to the account. bindDevice posts the device id as deviceID in a token request,
 * and parse maps resultBodyObject onto a DBDeviceDetail for the listener.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.DBDeviceDetail;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.BIND_CAR_DEVICE_PATH;

public class BindDeviceService extends ApiResponseListener<DBDeviceDetail> {

    public BindDeviceService(Context context, ResponseListener<DBDeviceDetail> listener) {
        super(context, listener);
    }

    public void bindDevice(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceID", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + BIND_CAR_DEVICE_PATH, requestBody.toString(), this);
    }

    @Override
    public DBDeviceDetail parse(JSONObject response) {
        // An absent resultBodyObject becomes an empty string, which fastjson parses to null, so
        // the listener must accept a null detail.
        return JSON.parseObject(response.optString("resultBodyObject"), DBDeviceDetail.class);
    }

}
