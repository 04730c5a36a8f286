/*
 * Asks the mobile data service for SIM scan request details for a device, identified by token,
 * deviceId, imsi and type, and returns them as a SimRealNameInfo. request posts the map to
 * getSimScanRequestUrlV2, and parseResult deserialises the resultBodyObject string with fastjson.
 */
package com.mibetro.midrive.app.interactor.cardeviceapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.SimRealNameInfo;

import java.util.Map;

import org.json.JSONObject;

public class ApiSimAuthRequest extends BaseHttpInteractor<SimRealNameInfo> {
    public ApiSimAuthRequest(Context context, ResponseHandler<SimRealNameInfo> responseHandler) {
        super(context, responseHandler);
    }

    /**
     * type is passed through unchecked. The endpoint is under mobiledataApi even though the class
     * sits in the cardeviceapi package.
     */
    public void request(String token, String deviceId, String imsi,String type) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", token);
        parasMap.put("deviceId", deviceId);
        parasMap.put("imsi", imsi);
        parasMap.put("type", type);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/mobiledataApi/getSimScanRequestUrlV2", parasMap, this);
    }

    @Override
    public SimRealNameInfo parseResult(JSONObject jsonObject) {
        // Fields missing from the body keep SimRealNameInfo's defaults.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), SimRealNameInfo.class);
    }
}
