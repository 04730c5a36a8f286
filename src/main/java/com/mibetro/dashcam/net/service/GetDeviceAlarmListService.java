/*
 * Fetches a page of alarms for a device, asking for PAGE_SIZE entries through the pageCount field.
 * It decodes the reply with fastjson into a list of DeviceAlarm.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class GetDeviceAlarmListService extends ApiResponseListener<List<DeviceAlarm>> {

    /**
     * A fixed count of 10, sent as pageCount with every request.
     */
    public static final int PAGE_SIZE = 10;

    public GetDeviceAlarmListService(Context context, ResponseListener<List<DeviceAlarm>> callback) {
        super(context, callback);
    }

    public void getDeviceAlarmList(String deviceId, Long deviceTime) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pageCount", PAGE_SIZE);
        // A null deviceTime leaves createTime out of the body altogether, rather than sending a
        // null value.
        if (deviceTime != null) {
            requestBody.addParam("createTime", deviceTime);
        }
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/dashcamApi/getDeviceAlarmList",
                requestBody.toString(),
                this);
    }

    @Override
    public List<DeviceAlarm> parse(JSONObject jsonObject) {
        // optString gives an empty string when resultBodyObject is absent, and that empty text is
        // what fastjson then parses.
        return JSON.parseArray(jsonObject.optString("resultBodyObject"), DeviceAlarm.class);
    }
}
