/*
 * Sends a tire-pressure bind command carrying a MAC address, an operation, a factory code and a
 * car number, then converts the JSON reply to TirePressureBind with JsonUtil.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.TirePressureBind;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class TirePressureBindRequest extends BaseRequestCallback<TirePressureBind> {

    public TirePressureBindRequest(Context context, ResponseListener<TirePressureBind> responseListener) {
        super(context, responseListener);
    }

    public void bindTirePressure(String mac, String operation, String factoryCode, String carNumber) {
        execute(ApiRequests.tirePressureBind(context, mac, operation, factoryCode, carNumber));
    }

    @Override
    public TirePressureBind parseResponse(String data) {
        // An empty or null reply gives null without calling the JSON parser.
        return TextUtils.isEmpty(data) ? null : JsonUtil.fromJson(data, TirePressureBind.class);
    }
}
