/*
 * Posts the logged-in user's token to the navigation API's setWechattakemenReadSign endpoint; no
 * other parameter is sent.
 */
package com.mibetro.midrive.app.interactor.navigationapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiSetWechattakemenReadSign extends BaseHttpInteractor<Boolean> {
    public ApiSetWechattakemenReadSign(Context context, ResponseHandler<Boolean> handler) {
        super(context, handler);
    }

    /**
     * Assumes a user token exists, since it is dereferenced without a check.
     */
    public void request() {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", LoginManager.getInstance().getUserToken().getToken());
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/navigationApi/setWechattakemenReadSign", parasMap, this);
    }

    /**
     * The reply body is not read: any response that reaches parsing is reported to the handler as
     * true.
     */
    @Override
    public Boolean parseResult(JSONObject response) {
        return true;
    }
}
