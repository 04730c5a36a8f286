/*
 * Asks the server to delete one saved collection position, identified by its record id.
 * deleteCollectionPosition posts the request with this instance as the reply handler.
 */
package com.mibetro.electricscooter.positionservice;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeleteCollectionPositionService extends ApiResponseListener<Boolean> {

    public DeleteCollectionPositionService(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void deleteCollectionPosition(Long umserIdBelongTo) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The Long is sent as text, and a null argument becomes the string "null" through
        // String.valueOf.
        requestBody.addParam("recordId", String.valueOf(umserIdBelongTo));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/deleteUserCollectionPostion", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        return null;
    }
}
