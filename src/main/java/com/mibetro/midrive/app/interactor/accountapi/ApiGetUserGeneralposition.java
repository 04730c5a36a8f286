/*
 * Retrieves the user's general positions as a list of DBGeneralposition, parsed from a JSON array
 * body and returned without caching.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.electricscooter.model.DBGeneralposition;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ApiGetUserGeneralposition extends BaseHttpInteractor<ArrayList<DBGeneralposition>> {
    public ApiGetUserGeneralposition(Context context, ResponseHandler<ArrayList<DBGeneralposition>> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public ArrayList<DBGeneralposition> parseResult(JSONObject result) {

        // The list is copied into an ArrayList because the generic type promises an ArrayList,
        // while parseArray is declared to return only a List.
        return new ArrayList<>(JSONArray.parseArray(result.optString("resultBodyObject"), DBGeneralposition.class));

    }

    public void get(String token) {
        Map<String, String> paras = genParasMap();
        paras.put("token", token);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/getUserGeneralposition", paras, this);
    }
}
