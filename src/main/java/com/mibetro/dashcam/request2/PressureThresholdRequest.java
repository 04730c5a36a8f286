/*
 * Reads either the current or the default pressure/temperature threshold: the two fetch methods
 * build different requests but share one parser and one listener, converting the Result JSON with
 * JsonUtil.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.PressureTempThreshold;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class PressureThresholdRequest extends BaseRequestCallback<PressureTempThreshold> {

    public PressureThresholdRequest(Context context, ResponseListener<PressureTempThreshold> callback) {
        super(context, callback);
    }

    public void fetchThreshold() {
        execute(ApiRequests.getPressureTempThreshold(context));
    }

    public void fetchDefaultThreshold() {
        execute(ApiRequests.getDefaultPressureTempThreshold(context));
    }

    @Override
    public PressureTempThreshold parseResponse(String response) {
        // A null or empty Result is delivered as a null threshold through onResponse, not as an
        // error.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JsonUtil.fromJson(response, PressureTempThreshold.class);
    }
}
