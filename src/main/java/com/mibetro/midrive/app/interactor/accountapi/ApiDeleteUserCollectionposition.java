/*
 * Deletes one saved collection position, identified by its record ID, for the account behind the
 * given token.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

public class ApiDeleteUserCollectionposition extends BaseHttpInteractor<Boolean> {
    public ApiDeleteUserCollectionposition(Context context, ResponseHandler<Boolean> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public Boolean parseResult(JSONObject result) {
        return null;
    }

    public void delete(String token,Long recordId) {
        Map<String, String> paras = genParasMap();
        paras.put("token", token);
        // String.valueOf turns a null recordId into the text "null" rather than throwing, so the
        // server receives that literal.
        paras.put("recordId", String.valueOf(recordId));
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/deleteUserCollectionPostion",
                paras, this);
    }
}
