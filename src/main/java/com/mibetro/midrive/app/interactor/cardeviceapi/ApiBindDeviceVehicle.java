/*
 * Binds a device to a vehicle, with pailiang and year, on the device service, then judges success
 * from the vehicle record the server returns. request posts the parameter map. parseResult parses
 * resultBodyObject into a DBVehicle and, only when that record carries a device ID, writes it into
 * DataCache before reporting true.
 */
package com.mibetro.midrive.app.interactor.cardeviceapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.DBVehicle;
import com.mibetro.midrive.app.service.DataCache;

import java.util.Map;

import org.json.JSONObject;

public class ApiBindDeviceVehicle extends BaseHttpInteractor<Boolean> {
    public ApiBindDeviceVehicle(Context context, ResponseHandler<Boolean> responseHandler) {
        super(context, responseHandler);
    }

    public void request(String token, String deviceId, String vehicleId, String pailiang, String year) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", token);
        parasMap.put("deviceId", deviceId);
        parasMap.put("vehicleId", vehicleId);
        parasMap.put("pailiang", pailiang);
        parasMap.put("year", year);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/cardeviceApi/bindDeviceVehicle", parasMap, this);
    }

    @Override
    public Boolean parseResult(JSONObject jsonObject) {
        DBVehicle vehicle = JSON.parseObject(jsonObject.optString("resultBodyObject"), DBVehicle.class);
        // Success needs both a parsed vehicle and a non-empty deviceID. A reply whose vehicle
        // lacks a deviceID yields false and leaves the cache untouched.
        boolean success = vehicle != null && !TextUtils.isEmpty(vehicle.getDeviceID());
        if (success) {
            // The cache is updated during parsing, so it changes before the handler sees the
            // result. The context used is the base class's mContext.
            DataCache.getInstance(mContext).updateDevice(vehicle);
        }
        return success;
    }
}
