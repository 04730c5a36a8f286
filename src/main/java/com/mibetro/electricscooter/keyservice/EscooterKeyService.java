/*
 * Requests a device's app key from the server and, when a key arrives, writes it into the locally
 * cached device details before handing it on. requestKey posts the device id with this instance as
 * the reply handler. parse maps the reply to a DeviceKey and, as a side effect, updates the
 * matching record through DbManager.
 */
package com.mibetro.electricscooter.keyservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DeviceKey;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class EscooterKeyService extends ApiResponseListener<DeviceKey> {

    public EscooterKeyService(Context context, ResponseListener<DeviceKey> responseListener) {
        super(context, responseListener);
    }

    public void requestKey(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/appGetEscooterKey", requestBody.toString(), this);
    }

    @Override
    public DeviceKey parse(JSONObject jsonObject) {
        DeviceKey deviceKey = JSON.parseObject(jsonObject.optString("resultBodyObject"), DeviceKey.class);
        if (deviceKey != null) {
            // Store the received app key in the locally cached device details
            DBDeviceDetail dbDeviceDetail = DbManager.getInstance(context).getDeviceDetail(deviceKey.getDeviceId());
            // Only a device already cached locally is updated; an unknown device id leaves the
            // database untouched and the key is still returned.
            if (dbDeviceDetail != null) {
                dbDeviceDetail.setEscooterAppKey(deviceKey.getKey());
                DbManager.getInstance(context).saveDeviceDetail(dbDeviceDetail);
            }
        }
        // The key is returned whether or not the local save happened, and null comes back when the
        // reply held no key.
        return deviceKey;
    }
}
