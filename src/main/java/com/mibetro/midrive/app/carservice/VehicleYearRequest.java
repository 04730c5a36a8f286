/*
 * Fetches year data for one vehicle and displacement value as a VehicleYear. fetchYear builds its
 * body in one of two formats depending on "UUID-token" support and posts it with this object as
 * listener. parse then maps the reply onto the model.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

public class VehicleYearRequest extends ApiResponseListener<VehicleYear> {
    public VehicleYearRequest(Context context, ResponseListener<VehicleYear> callback) {
        super(context, callback);
    }

    public void fetchYear(String vehicleId, String paiLiang) {
        String body = null;
        // A token body is built when "UUID-token" is supported. Otherwise "vehicleId" and
        // "paiLiang" are added to the getHeaders map, which is serialised whole as the JSON body.
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            TokenRequestBody tbody = new TokenRequestBody(context);
            tbody.addParam("vehicleId", "" + vehicleId);
            // paiLiang goes in as given, while vehicleId is first turned into a string by
            // concatenation.
            tbody.addParam("paiLiang", paiLiang);
            body = tbody.toString();
        } else {
            Map<String, String> headers = getHeaders();
            headers.put("vehicleId", "" + vehicleId);
            headers.put("paiLiang", paiLiang);
            body = new JSONObject(headers).toString();
        }

        TokenRequestBody rbody = new TokenRequestBody(context);
        rbody.addParam("vehicleId", "" + vehicleId);
        rbody.addParam("paiLiang", paiLiang);

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehicleYearByPaiLiang",
                body, this);
    }

    @Override
    public VehicleYear parse(JSONObject data) {
        return JSON.parseObject(data.optString("resultBodyObject"), VehicleYear.class);
    }
}
