/*
 * Fetches one subdevice by subdeviceId within an offline device and refreshes the local copy.
 * getSubdevice posts both ids with this object as the response listener. parse decodes
 * resultBodyObject with JsonUtil, saves the SubDevice through DeviceDbService and returns it.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetSubdeviceService extends ApiResponseListener<SubDevice> {

    public GetSubdeviceService(Context context, ResponseListener<SubDevice> callback) {
        super(context, callback);
    }

    public void getSubdevice(Integer subdeviceId, String offlineDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("subdeviceId", subdeviceId);
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getSubdevice",
                requestBody.toString(),
                this);
    }

    @Override
    public SubDevice parse(JSONObject jsonObject) {
        String result = jsonObject.optString("resultBodyObject");
        // An empty string from optString, meaning there is no result, skips both the decoding and
        // the save and yields null.
        if (!TextUtils.isEmpty(result)) {
            SubDevice subDevice = JsonUtil.fromJson(result, SubDevice.class);
            // The save happens inside parse, before the object is returned, so the database
            // already holds the same object that is handed back.
            DeviceDbService.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        }
        return null;
    }
}
