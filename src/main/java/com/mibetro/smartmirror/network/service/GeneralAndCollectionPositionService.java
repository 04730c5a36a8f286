/*
 * Fetches the user's general and collection positions in one call. The request body carries only
 * what TokenRequestBody builds from the context, with no extra parameters. parse maps
 * resultBodyObject onto a GeneralAndCollectionPosition.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.GeneralAndCollectionPosition;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.GENERAL_AND_COLLECTION_POSITION_PATH;

public class GeneralAndCollectionPositionService extends ApiResponseListener<GeneralAndCollectionPosition> {

    public GeneralAndCollectionPositionService(Context context, ResponseListener<GeneralAndCollectionPosition> listener) {
        super(context, listener);
    }

    public void getGeneralAndCollectionPosition() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + GENERAL_AND_COLLECTION_POSITION_PATH, requestBody.toString(), this);
    }

    @Override
    public GeneralAndCollectionPosition parse(JSONObject response) {
        // An absent resultBodyObject becomes an empty string, which fastjson parses to null, so
        // the listener may get null rather than an empty position object.
        return JSON.parseObject(response.optString("resultBodyObject"), GeneralAndCollectionPosition.class);
    }

}
