/*
 * Loads the full detail of a bound device and stores it. getDeviceDetail posts the device id.
 * parse maps resultBodyObject onto a DeviceWholeDetail and passes it to
 * DeviceRepository.saveDeviceWholeDetail, and whatever that call returns is what the listener
 * receives.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DeviceWholeDetail;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.BIND_DEVICE_DETAIL_PATH;

public class DeviceDetailService extends ApiResponseListener<DeviceWholeDetail> {

    public DeviceDetailService(Context context, ResponseListener<DeviceWholeDetail> listener) {
        super(context, listener);
    }

    public void getDeviceDetail(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceID", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + BIND_DEVICE_DETAIL_PATH, requestBody.toString(), this);

    }

    @Override
    public DeviceWholeDetail parse(JSONObject response) {
        DeviceWholeDetail deviceDetail = JSON.parseObject(response.optString("resultBodyObject"), DeviceWholeDetail.class);
        // Saving happens inside parse, so each reply writes to the repository before the listener
        // sees any result.
        return DeviceRepository.getInstance(context).saveDeviceWholeDetail(deviceDetail);
    }

}
