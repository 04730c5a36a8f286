/*
 * Fetches year data for one vehicle and displacement. request posts both values to
 * getVehicleYearByPaiLiang, and parseResult maps resultBodyObject onto a VehicleYear.
 */
package com.mibetro.midrive.app.interactor.carserviceapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.VehicleYear;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetVehicleYearByDisplacement extends BaseHttpInteractor<VehicleYear> {


    public ApiGetVehicleYearByDisplacement(Context context, ResponseHandler<VehicleYear> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String vehicleId, String paiLiang) {
        Map<String, String> map = genParasMap();
        // vehicleId goes through "" +, so null becomes "null". paiLiang on the next line is put
        // unchanged, so a null paiLiang stays null in the map.
        map.put("vehicleId", "" + vehicleId);
        map.put("paiLiang", paiLiang);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carserviceApi/getVehicleYearByPaiLiang", map, this);
    }

    @Override
    public VehicleYear parseResult(JSONObject response) {
        // A single VehicleYear is built from the field, not a list, so the field's text is
        // expected to hold one JSON object.
        return JSON.parseObject(response.optString("resultBodyObject"), VehicleYear.class);
    }
}
