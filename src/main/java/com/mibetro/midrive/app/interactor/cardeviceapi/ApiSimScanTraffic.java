/*
 * Posts token, deviceId and imsi to the mobile data service's simScanTraffic endpoint and passes
 * the server's boolean answer to the handler.
 */
package com.mibetro.midrive.app.interactor.cardeviceapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

public class ApiSimScanTraffic extends BaseHttpInteractor<Boolean> {
    public ApiSimScanTraffic(Context context, ResponseHandler<Boolean> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String token, String deviceId, String imsi) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", token);
        parasMap.put("deviceId", deviceId);
        parasMap.put("imsi", imsi);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/mobiledataApi/simScanTraffic", parasMap, this);
    }

    @Override
    public Boolean parseResult(JSONObject jsonObject) {
        // optBoolean returns false when resultBodyObject is absent or cannot be read as a boolean.
        // It accepts the strings "true" and "false" as well as real booleans.
        return jsonObject.optBoolean("resultBodyObject");
    }
}
