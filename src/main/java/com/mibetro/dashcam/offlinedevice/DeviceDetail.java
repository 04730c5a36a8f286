/*
 * Fetches a device's full detail by device id and maps the reply into a DeviceWholeDetail.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceWholeDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeviceDetail extends ApiResponseListener<DeviceWholeDetail> {

    public DeviceDetail(Context context, ResponseListener<DeviceWholeDetail> listener) {
        super(context, listener);
    }

    public void getDeviceDetail(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // The body holds only the token fields plus deviceId, and this object handles the reply.
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/getDeviceDetail", requestBody.toString(), this);
    }

    @Override
    public DeviceWholeDetail parse(JSONObject jsonObject) {
        // fastjson maps the resultBodyObject text onto DeviceWholeDetail.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), DeviceWholeDetail.class);
    }
}
