/*
 * Asks the version API to check for new versions across the account's devices. The reply's
 * resultBodyObject is parsed into a VersionForAllDevice with fastjson.
 */
package com.mibetro.midrive.app.interactor.versionapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.VersionForAllDevice;

import java.util.Map;

import org.json.JSONObject;

public class ApiCheckNewVersion4App extends BaseHttpInteractor<VersionForAllDevice> {
    public ApiCheckNewVersion4App(Context context, ResponseHandler<VersionForAllDevice> handler) {
        super(context, handler);
    }

    /**
     * Unlike the other interactors here, the token is supplied by the caller instead of being read
     * from LoginManager, so the caller decides which token is checked.
     */
    public void request(String token) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", token);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/versionApi/checkNewVersion4AllAccountDevice", parasMap, this);
    }

    @Override
    public VersionForAllDevice parseResult(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), VersionForAllDevice.class);
    }
}
