/*
 * Requests one page of alarm records for a device and turns the reply into a list of DeviceAlarm
 * for the listener. The service posts the token request body and handles the response itself, and
 * parse converts the resultBodyObject string with fastjson.
 */
package com.mibetro.electricscooter.service.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.DeviceAlarm;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取设备告警信息列表
 */

public class GetDeviceAlarmListService extends ApiResponseListener<List<DeviceAlarm>> {

    //每次下载数据量
    public final static int PAGE_SIZE = 20;

    public GetDeviceAlarmListService(final Context context, final ResponseListener<List<DeviceAlarm>> listener) {
        super(context, listener);
    }

    public void getDeviceAlarmList(String deviceId, Long createTime) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        builder.addParam("pageCount", PAGE_SIZE);
        // createTime is added only when non-null, so callers can leave it out of the request.
        if (createTime != null)
            builder.addParam("createTime", createTime);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getDeviceAlarmList",
                builder.toString(), GetDeviceAlarmListService.this);
    }

    @Override
    public List<DeviceAlarm> parse(JSONObject object) {
        return JSON.parseArray(object.optString("resultBodyObject"), DeviceAlarm.class);
    }
}
