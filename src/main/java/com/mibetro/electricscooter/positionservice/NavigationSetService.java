/*
 * Sends a navigation destination for a device to the server and reports whether it was accepted.
 * setNavigation fills a NavigationserviceNavigationSetBean with the destination and fixed type
 * values. It nests the bean as JSON in a token request body and posts it with this instance as the
 * reply handler, and parse reads a Boolean flag from the reply.
 */
package com.mibetro.electricscooter.positionservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.Usernavigation;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class NavigationSetService extends ApiResponseListener<Boolean> {
    public NavigationSetService(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void setNavigation(String deviceId, double lat, double lng, String address, String destCoordinatesPoi) {
        Usernavigation.NavigationserviceNavigationSetBean bean = new Usernavigation.NavigationserviceNavigationSetBean();
        bean.setDeviceID(deviceId);
        // type and mapType are both fixed at 1, so callers can only vary the device, coordinates,
        // address and POI text.
        bean.setType(1);
        bean.setDestCoordinatesLat(lat);
        bean.setDestCoordinatesLng(lng);
        bean.setMapType(1);
        bean.setAddress(address);
        bean.setDestCoordinatesPoi(destCoordinatesPoi);
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The bean travels as a fastjson tree under the _NavigationserviceNavigationSet key rather
        // than as separate parameters.
        requestBody.addParam("_NavigationserviceNavigationSet", JSON.toJSON(bean));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/navigationApi/setUsernavigation", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // optBoolean returns a primitive, so a missing or non-boolean result becomes false before
        // it is boxed.
        Boolean bool = jsonObject.optBoolean("resultBodyObject");
        return bool != null ? bool : false;
    }
}
