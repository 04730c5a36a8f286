/*
 * Sends a navigation destination for a device to the navigation API. send wraps the user's token
 * and a NavigationserviceNavigationSetBean in a Usernavigation object; the bean holds the device
 * ID, destination coordinates, address and poi text. It serializes that object with fastjson and
 * posts the JSON string itself rather than a parameter map. The reply's resultBodyObject is read
 * as a boolean.
 */
package com.mibetro.midrive.app.interactor.navigationapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.electricscooter.model.Usernavigation;
import com.mibetro.midrive.app.service.LoginManager;

import org.json.JSONObject;

public class ApiSetUsernavigation extends BaseHttpInteractor<Boolean> {
    public ApiSetUsernavigation(Context context, ResponseHandler<Boolean> handler) {
        super(context, handler);
    }

    /**
     * Type and map type are fixed at 1 for every call; only the device, coordinates, address and
     * poi come from the caller.
     */
    public void send(String deviceID, double lat, double lng, String address, String poi) {
        LoginManager loginManager = LoginManager.getInstance();
        Usernavigation usernavigation = new Usernavigation();
        usernavigation.setToken(loginManager.getUserToken().getToken());
        Usernavigation.NavigationserviceNavigationSetBean navigationSetBean = new Usernavigation.NavigationserviceNavigationSetBean();
        navigationSetBean.setDeviceID(deviceID);
        navigationSetBean.setType(1);
        navigationSetBean.setDestCoordinatesLat(lat);
        navigationSetBean.setDestCoordinatesLng(lng);
        navigationSetBean.setMapType(1);
        navigationSetBean.setAddress(address);
        navigationSetBean.setDestCoordinatesPoi(poi);
        usernavigation.set_NavigationserviceNavigationSet(navigationSetBean);
        String parasJson = JSON.toJSONString(usernavigation);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/navigationApi/setUsernavigation",
                parasJson, this);
    }

    /**
     * optBoolean gives false when resultBodyObject is missing or not a boolean, so the handler
     * receives false rather than an error.
     */
    @Override
    public Boolean parseResult(JSONObject response) {
        Boolean res = response.optBoolean("resultBodyObject");
        return res != null ? res : false;
    }
}
