/*
 * Fetches the displacement data for one vehicle. request posts the vehicle key as "id" to the
 * getVehiclePailiangByVehicleId endpoint, and parseResult maps resultBodyObject onto a single
 * VehicleDisplacement with fastjson.
 */
package com.mibetro.midrive.app.interactor.carserviceapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.VehicleDisplacement;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetVehicleDisplacementByVehicleId extends BaseHttpInteractor<VehicleDisplacement> {


    public ApiGetVehicleDisplacementByVehicleId(Context context, ResponseHandler<VehicleDisplacement> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String key) {
        Map<String, String> map = genParasMap();
        // A null key is sent as the text "null" because of the string concatenation.
        map.put("id", "" + key);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carserviceApi/getVehiclePailiangByVehicleId", map, this);
    }

    @Override
    public VehicleDisplacement parseResult(JSONObject response) {
        // Unlike the list requests, no empty default is built here, so the handler gets whatever
        // fastjson returns for the field's text.
        return JSON.parseObject(response.optString("resultBodyObject"), VehicleDisplacement.class);
    }
}
