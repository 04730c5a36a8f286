/*
 * Retrieves the user's general positions and collection positions in one call. The body is parsed
 * into a single GeneralAndCollectionPosition object, which goes to the handler without caching.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.GeneralAndCollectionPosition;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetUserGeneralAndCollectionPosition extends BaseHttpInteractor<GeneralAndCollectionPosition> {
    public ApiGetUserGeneralAndCollectionPosition(Context context, ResponseHandler<GeneralAndCollectionPosition> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public GeneralAndCollectionPosition parseResult(JSONObject result) {

        return JSON.parseObject(result.optString("resultBodyObject"),GeneralAndCollectionPosition.class);

    }

    public void get(String token) {
        Map<String, String> paras = genParasMap();
        // The token comes from the caller rather than LoginManager, so this works with any token
        // the caller holds.
        paras.put("token", token);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/getUserGeneralAndCollectionPosition", paras, this);
    }
}
