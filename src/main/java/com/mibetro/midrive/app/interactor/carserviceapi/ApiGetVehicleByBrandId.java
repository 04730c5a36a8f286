/*
 * Loads the vehicle series for one brand. request posts the brand key as "id", and parseResult
 * returns resultBodyObject as a List of VehicleSeries, which is empty rather than null when
 * nothing parses.
 */
package com.mibetro.midrive.app.interactor.carserviceapi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.VehicleSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiGetVehicleByBrandId extends BaseHttpInteractor<List<VehicleSeries>> {


    public ApiGetVehicleByBrandId(Context context, ResponseHandler<List<VehicleSeries>> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String key) {
        Map<String, String> map = genParasMap();
        // As in the brand list request, "" + key sends the text "null" when key is null.
        map.put("id", "" + key);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carserviceApi/getVehicleByBrandId", map, this);
    }

    @Override
    public List<VehicleSeries> parseResult(JSONObject response) {
        List<VehicleSeries> array = JSONArray.parseArray(response.optString("resultBodyObject"), VehicleSeries.class);
        // A fresh ArrayList is returned in both branches, so the handler may modify it without
        // touching the list fastjson built.
        return array == null ? new ArrayList<VehicleSeries>() : new ArrayList<VehicleSeries>(array);
    }
}
