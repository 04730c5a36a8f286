/*
 * Sends a JSON POST to the account service's updateXiaomiId endpoint carrying the session token
 * and the xiaomiAccessToken, and hands a Boolean to the ResponseHandler given at construction.
 * update builds and posts the parameters, and the inherited request machinery passes the reply to
 * parseResult.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

public class ApiUpdateXiaomiId extends BaseHttpInteractor<Boolean> {
    public ApiUpdateXiaomiId(Context context, ResponseHandler<Boolean> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public Boolean parseResult(JSONObject jsonObject) {
        // The reply body is never read, so every response that reaches parseResult becomes true.
        return true;
    }

    public void update(String token, String xiaomiAccessToken) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", token);
        parasMap.put("xiaomiAccessToken", xiaomiAccessToken);
        parasMap.put("appType", "2");
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/updateXiaomiId", parasMap, this);
    }
}
