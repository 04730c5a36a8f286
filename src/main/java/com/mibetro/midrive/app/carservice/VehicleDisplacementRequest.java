/*
 * Fetches displacement data for one vehicle id as a VehicleDisplacement. fetchDisplacement picks
 * the body format from whether the app reports "UUID-token" support and posts it with this object
 * as listener. parse then maps the reply.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

public class VehicleDisplacementRequest extends ApiResponseListener<VehicleDisplacement> {
    public VehicleDisplacementRequest(Context context, ResponseListener<VehicleDisplacement> callback) {
        super(context, callback);
    }

    public void fetchDisplacement(String vehicleId) {
        String body = null;
        // With "UUID-token" support the id goes into a token body. Otherwise it is added to the
        // map from getHeaders, and that whole map is serialised as the JSON body.
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            TokenRequestBody tbody = new TokenRequestBody(context);
            tbody.addParam("id", "" + vehicleId);
            body = tbody.toString();
        } else {
            Map<String, String> headers = getHeaders();
            headers.put("id", "" + vehicleId);
            body = new JSONObject(headers).toString();
        }
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehiclePailiangByVehicleId",
                body, this);
    }


    @Override
    public VehicleDisplacement parse(JSONObject data) {
        // An absent "resultBodyObject" gives parse an empty string rather than an exception.
        return JSON.parseObject(data.optString("resultBodyObject"), VehicleDisplacement.class);
    }
}
