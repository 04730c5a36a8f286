/*
 * Fetches the vehicle series for one brand id as a list of VehicleSeries. fetchSeries chooses the
 * body format by "UUID-token" support and posts it with this object as listener. parse then turns
 * the reply array into a list.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VehicleSeriesRequest extends ApiResponseListener<List<VehicleSeries>> {
    public VehicleSeriesRequest(Context context, ResponseListener<List<VehicleSeries>> callback) {
        super(context, callback);
    }

    public void fetchSeries(String brandInfoId) {
        String body = null;
        // Token body when "UUID-token" is supported, plain parameter map otherwise
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            TokenRequestBody tbody = new TokenRequestBody(context);
            tbody.addParam("id", "" + brandInfoId);
            body = tbody.toString();
        } else {
            // Every entry of the getHeaders map is sent as a JSON field alongside "id", since the
            // map itself becomes the body.
            Map<String, String> headers = getHeaders();
            headers.put("id", "" + brandInfoId);
            body = new JSONObject(headers).toString();
        }
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehicleByBrandId",
                body, this);
    }

    @Override
    public List<VehicleSeries> parse(JSONObject data) {
        // A null parse of the array becomes an empty list, so the callback never receives null;
        // otherwise the array is copied into a new ArrayList.
        List<VehicleSeries> series = JSON.parseArray(data.optString("resultBodyObject"), VehicleSeries.class);
        return series == null ? new ArrayList<VehicleSeries>() : new ArrayList<>(series);
    }
}
