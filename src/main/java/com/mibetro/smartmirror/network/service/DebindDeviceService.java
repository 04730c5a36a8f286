/*
 * Unbinds a device. debindDevice posts the device id and security code. parse reads back a
 * DBDeviceDetail, and only if that detail has a non-empty device id does it remove the detail from
 * DeviceRepository and report true. A missing body or a missing id reports false and changes
 * nothing locally.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.DEBIND_CAR_DEVICE_PATH;

public class DebindDeviceService extends ApiResponseListener<Boolean> {

    private String deviceId;

    public DebindDeviceService(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void debindDevice(String deviceId, String securityCode) {
        this.deviceId = deviceId;
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceID", deviceId);
        requestBody.addParam("securityCode", securityCode);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + DEBIND_CAR_DEVICE_PATH, requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject response) {
        DBDeviceDetail deviceDetail = JSON.parseObject(response.optString("resultBodyObject"), DBDeviceDetail.class);
        if (deviceDetail != null && !TextUtils.isEmpty(deviceDetail.getDeviceID())) {
            // The record removed is the one parsed from the response, not the id that was sent, so
            // local removal follows what the server returns.
            DeviceRepository.getInstance(context).removeDeviceDetail(deviceDetail);
            return true;
        }
        return false;
    }

}
