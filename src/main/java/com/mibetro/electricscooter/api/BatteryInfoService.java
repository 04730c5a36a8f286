/*
 * Fetches battery information for one device from the server and hands the decoded result to the
 * listener given at construction. requestBatteryInfo posts a token-carrying body to the battery
 * endpoint and passes this object as the callback. parse turns the reply's resultBodyObject string
 * into a DeviceBattery.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.DeviceBattery;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class BatteryInfoService extends ApiResponseListener<DeviceBattery> {
    public BatteryInfoService(Context context, ResponseListener<DeviceBattery> responseListener) {
        super(context, responseListener);
    }

    public void requestBatteryInfo(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getBatteryInfo",
                requestBody.toString(), this);
    }

    @Override
    public DeviceBattery parse(JSONObject jbody) {
        // Only the resultBodyObject field is decoded here; fastjson maps its JSON text onto
        // DeviceBattery by property name.
        return JSON.parseObject(jbody.optString("resultBodyObject"), DeviceBattery.class);
    }

}
