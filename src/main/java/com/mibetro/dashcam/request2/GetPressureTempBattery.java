/*
 * Fetches pressure, temperature and battery readings. It converts the JSON reply into
 * PressureTempBattery through the app's JsonUtil helper rather than calling fastjson directly.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.PressureTempBattery;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class GetPressureTempBattery extends BaseRequestCallback<PressureTempBattery> {

    public GetPressureTempBattery(Context context, ResponseListener<PressureTempBattery> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getPressureTempBattery(context));
    }

    @Override
    public PressureTempBattery parseResponse(String response) {
        // A null or empty body short-circuits to null, so JsonUtil.fromJson only receives
        // non-empty text.
        return TextUtils.isEmpty(response) ? null : JsonUtil.fromJson(response, PressureTempBattery.class);
    }
}
