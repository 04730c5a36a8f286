/*
 * Sends deviceId-only requests to three endpoints: lostOff, getLostStatus and lostOn. Every reply
 * goes through the one parse, which decodes resultBodyObject into a DeviceTrackStatus with
 * fastjson. A caller therefore cannot tell from the result alone which request it answers.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceTrackStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class TrackStatusService extends ApiResponseListener<DeviceTrackStatus> {
    public TrackStatusService(Context context, ResponseListener<DeviceTrackStatus> callback) {
        super(context, callback);
    }

    /**
     * Each of these methods builds a fresh body, so calls share no request state; only the
     * listener is shared.
     */
    public void lostOff(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/lostOff",
                requestBody.toString(),
                this);
    }

    public void getLostStatus(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getLostStatus",
                requestBody.toString(),
                this);
    }

    public void lostOn(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/lostOn",
                requestBody.toString(),
                this);
    }

    /**
     * Whichever endpoint was called, the reply is decoded into the same DeviceTrackStatus shape.
     * An absent key gives fastjson an empty string.
     */
    @Override
    public DeviceTrackStatus parse(JSONObject jsonObject) {
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), DeviceTrackStatus.class);
    }
}
