/*
 * Lists the subdevices under an offline device. getSubdeviceList posts offlineDeviceId with this
 * object as the response listener, and parse turns resultBodyObject into a list of SubDevice
 * through fastjson.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class GetSubdeviceListService extends ApiResponseListener<List<SubDevice>> {

    public GetSubdeviceListService(Context context, ResponseListener<List<SubDevice>> callback) {
        super(context, callback);
    }

    public void getSubdeviceList(String offlineDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getSubdeviceList",
                requestBody.toString(),
                this);
    }

    @Override
    public List<SubDevice> parse(JSONObject jsonObject) {
        String result = jsonObject.optString("resultBodyObject");
        // An empty or absent result gives null instead of an empty list, so callers must check for
        // null. Unlike the single-subdevice replies, the list is not written to DeviceDbService.
        return TextUtils.isEmpty(result) ? null : JSON.parseArray(result, SubDevice.class);
    }
}
