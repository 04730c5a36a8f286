/*
 * Fetches the position set for one device. get posts the user token and deviceId to the car
 * position endpoint with this interactor as the callback. parseResult maps the reply's
 * resultBodyObject onto a CarpositionserviceCarpositionSet with fastjson.
 */
package com.mibetro.midrive.app.interactor.carpositionapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.CarpositionserviceCarpositionSet;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetCarpostion extends BaseHttpInteractor<CarpositionserviceCarpositionSet> {

    public ApiGetCarpostion(Context context, ResponseHandler<CarpositionserviceCarpositionSet> responseHandler) {
        super(context, responseHandler);
    }

    public void get(String deviceId) {
        // Takes LoginManager from MiDrive.getAppContext(), not from mContext as the pay interactors
        // do.
        final LoginManager mLoginManager = LoginManager.getInstance();
        Map<String, String> map = genParasMap();

        // The token goes under "token" here, while the pay requests send the same value as
        // "userToken". A missing user token makes this line throw.
        map.put("token", mLoginManager.getUserToken().getToken());
        // deviceId is put unchanged, so a null id stays null in the map, unlike the "" + key
        // pattern of the carservice requests.
        map.put("deviceId", deviceId);

        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/carpositionApi/getCarpostion", map, this);

    }

    @Override
    public CarpositionserviceCarpositionSet parseResult(JSONObject response) {
        // optString yields "" when the field is absent, so fastjson gets empty text in that case
        // instead of a set.
        return JSON.parseObject(response.optString("resultBodyObject"), CarpositionserviceCarpositionSet.class);
    }
}
