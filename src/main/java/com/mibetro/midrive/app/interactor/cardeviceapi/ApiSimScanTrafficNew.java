/*
 * Fetches a device's SIM traffic records from the mobile data service's simClickTrafficV2 endpoint
 * and returns them as a list of SimTrafficQuery. Unlike ApiSimScanTraffic, no imsi is sent and the
 * reply is an array rather than a single flag. request posts the map built from genParasMap, and
 * parseResult parses resultBodyObject with fastjson and copies the elements into a new ArrayList.
 */
package com.mibetro.midrive.app.interactor.cardeviceapi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.SimTrafficQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiSimScanTrafficNew extends BaseHttpInteractor<List<SimTrafficQuery>> {
    public ApiSimScanTrafficNew(Context context, ResponseHandler<List<SimTrafficQuery>> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String token, String deviceId) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", token);
        parasMap.put("deviceId", deviceId);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/mobiledataApi/simClickTrafficV2", parasMap, this);
    }

    @Override
    public List<SimTrafficQuery> parseResult(JSONObject jsonObject) {
        // Each array element becomes one SimTrafficQuery, kept in array order.
        return new ArrayList<SimTrafficQuery>(JSONArray.parseArray(jsonObject.optString("resultBodyObject"), SimTrafficQuery.class));
    }
}
