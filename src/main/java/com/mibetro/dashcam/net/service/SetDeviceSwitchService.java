/*
 * Sets one device switch on or off. setDeviceSwitch posts deviceId and the boolean under the key
 * monitorVedioUpload to the deviceSwitchApi setDeviceSwitch endpoint, and parse reduces the reply
 * to a Boolean.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class SetDeviceSwitchService extends ApiResponseListener<Boolean> {

    public SetDeviceSwitchService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setDeviceSwitch(String deviceId, boolean value) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The value is only ever sent under monitorVedioUpload, so no other switch can be set
        // through this method.
        requestBody.addParam("monitorVedioUpload", value);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/deviceSwitchApi/setDeviceSwitch",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // A missing or non-boolean result reads as false.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
