/*
 * Loads the full vehicle brand list. request posts the caller's key as "token", and parseResult
 * turns resultBodyObject into a List of VehicleBrand, always a fresh ArrayList. BrandGroup is a
 * separate bean pairing a group label with brands, and nothing in this class fills it.
 */
package com.mibetro.midrive.app.interactor.carserviceapi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.VehicleBrand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiGetAllVehicleBrand extends BaseHttpInteractor<List<VehicleBrand>> {

    public ApiGetAllVehicleBrand(Context context, ResponseHandler<List<VehicleBrand>> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String key) {
        Map<String, String> map = genParasMap();
        // "" + key turns a null key into the text "null" instead of failing, so callers must check
        // for null themselves.
        map.put("token", "" + key);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carserviceApi/getAllVehicleBrand", map, this);
    }

    @Override
    public List<VehicleBrand> parseResult(JSONObject response) {
        // optString yields "" when the field is absent and otherwise the JSON text, whether the
        // server sends an array or a string holding one.
        List<VehicleBrand> array = JSONArray.parseArray(response.optString("resultBodyObject"), VehicleBrand.class);
        // When parseArray gives null the handler gets an empty list. Otherwise the entries are
        // copied into a new ArrayList, so the handler can change it.
        return array == null ? new ArrayList<VehicleBrand>() : new ArrayList<VehicleBrand>(array);
    }

    /**
     * Plain bean pairing a group label with its VehicleBrand entries. The fields are public and also
     * have getter/setter pairs.
     */
    public static class BrandGroup {
        public String group;
        public List<VehicleBrand> carserviceCarbrandList;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public List<VehicleBrand> getCarserviceCarbrandList() {
            return carserviceCarbrandList;
        }

        public void setCarserviceCarbrandList(List<VehicleBrand> carserviceCarbrandList) {
            this.carserviceCarbrandList = carserviceCarbrandList;
        }
    }
}
