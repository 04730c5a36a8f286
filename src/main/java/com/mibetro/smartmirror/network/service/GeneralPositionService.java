/*
 * Posts a token-only request with no extra parameters and maps the resultBodyObject of the reply
 * onto a GeneralAndCollectionPosition for the listener.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.GeneralAndCollectionPosition;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.BIND_CAR_DEVICE_PATH;

public class GeneralPositionService extends ApiResponseListener<GeneralAndCollectionPosition> {

    public GeneralPositionService(Context context, ResponseListener<GeneralAndCollectionPosition> listener) {
        super(context, listener);
    }

    public void getGeneralPosition() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + BIND_CAR_DEVICE_PATH, requestBody.toString(), this);
    }

    @Override
    public GeneralAndCollectionPosition parse(JSONObject response) {
        // When resultBodyObject is missing, optString gives an empty string and fastjson returns
        // null, so a null result reaches the listener.
        return JSON.parseObject(response.optString("resultBodyObject"), GeneralAndCollectionPosition.class);
    }

}
