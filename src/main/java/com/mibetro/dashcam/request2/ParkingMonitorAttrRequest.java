/*
 * Fetches the parking-monitor attributes and turns the unwrapped "Result" text into a
 * HisiParkingMonitorAttr with fastjson.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiParkingMonitorAttr;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ParkingMonitorAttrRequest extends BaseRequestCallback<HisiParkingMonitorAttr> {

    public ParkingMonitorAttrRequest(Context context, ResponseListener<HisiParkingMonitorAttr> callback) {
        super(context, callback);
    }

    public void fetchMonitorAttr() {
        execute(ApiRequests.getParkingMonitorAttr(context));
    }

    @Override
    public HisiParkingMonitorAttr parseResponse(String response) {
        // Covers the null the base class passes when "Result" is missing, so the listener gets a
        // null object on success rather than an error.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiParkingMonitorAttr.class);
    }
}
