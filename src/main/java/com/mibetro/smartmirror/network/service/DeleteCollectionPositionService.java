/*
 * Deletes a collection position by record id, posting the id as a string in a token request to the
 * delete path.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.DELETE_COLLECTION_POSITION_PATH;

public class DeleteCollectionPositionService extends ApiResponseListener<Boolean> {

    public DeleteCollectionPositionService(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteCollectionPosition(Long recordId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // String.valueOf on a null Long produces the text null rather than throwing, so a null id
        // is still posted.
        requestBody.addParam("recordId", String.valueOf(recordId));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + DELETE_COLLECTION_POSITION_PATH, requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject response) {
        return null;
    }
}
