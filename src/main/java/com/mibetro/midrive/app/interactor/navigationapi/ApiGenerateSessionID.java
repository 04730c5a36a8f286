/*
 * Requests a session ID for a device from the navigation API: generate posts the user's token and
 * the device ID as JSON, and the reply's resultBodyObject becomes the handler's String result.
 */
package com.mibetro.midrive.app.interactor.navigationapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiGenerateSessionID extends BaseHttpInteractor<String> {
    public ApiGenerateSessionID(Context context, ResponseHandler<String> handler) {
        super(context, handler);
    }

    /**
     * Assumes a logged-in user, since the token from LoginManager is dereferenced with no null
     * check.
     */
    public void generate(String deviceId) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", LoginManager.getInstance().getUserToken().getToken());
        parasMap.put("deviceID", deviceId);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/navigationApi/generateSessionID", parasMap, this);
    }

    /**
     * optString yields an empty string, not null, when resultBodyObject is absent.
     */
    @Override
    public String parseResult(JSONObject response) {
        return response.optString("resultBodyObject");
    }
}
