/*
 * Sends a navigation destination to a device. setNavigation fills a
 * Usernavigation.NavigationserviceNavigationSetBean with the device id, the destination
 * coordinates, the address and the POI, plus fixed type and map-type values. It nests the bean's
 * JSON form under a single parameter of the token-carrying body and posts it.
 */
package com.mibetro.smartmirror.navigation;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.electricscooter.model.Usernavigation;

import org.json.JSONObject;

public class SetNavigationService extends ApiResponseListener<Boolean> {

    public SetNavigationService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void setNavigation(String deviceId,
                              double destLat,
                              double destLng,
                              String destAddress,
                              String destCoordinatesPoi) {
        Usernavigation.NavigationserviceNavigationSetBean navigationSetBean = new Usernavigation.NavigationserviceNavigationSetBean();
        navigationSetBean.setDeviceID(deviceId);
        // Type and map type are both fixed at 1 on every call; only the device and destination
        // fields vary.
        navigationSetBean.setType(1);
        navigationSetBean.setDestCoordinatesLat(destLat);
        navigationSetBean.setDestCoordinatesLng(destLng);
        navigationSetBean.setMapType(1);
        navigationSetBean.setAddress(destAddress);
        navigationSetBean.setDestCoordinatesPoi(destCoordinatesPoi);
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The bean is nested as one JSON object under _NavigationserviceNavigationSet instead of
        // having its fields merged into the top level with addParams.
        requestBody.addParam("_NavigationserviceNavigationSet", JSON.toJSON(navigationSetBean));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/navigationApi/setUsernavigation",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject json) {
        // optBoolean gives false when the field is missing or not a boolean, so a malformed reply
        // reads as false.
        final Boolean result = json.optBoolean("resultBodyObject");
        return result != null ? result : false;
    }
}
