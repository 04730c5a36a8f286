/*
 * Fetches the user's general positions and collected positions in one call and returns them as a
 * GeneralAndCollectionPosition. requestGeneralAndCollectionPosition posts a token request body
 * with no extra parameters, so only what TokenRequestBody adds on its own is sent. parse maps the
 * nested result with fastjson.
 */
package com.mibetro.electricscooter.positionservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.GeneralAndCollectionPosition;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GeneralAndCollectionPositionService extends ApiResponseListener<GeneralAndCollectionPosition> {

    public GeneralAndCollectionPositionService(Context context, ResponseListener<GeneralAndCollectionPosition> responseListener) {
        super(context, responseListener);
    }

    public void requestGeneralAndCollectionPosition() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/getUserGeneralAndCollectionPosition", requestBody.toString(), this);
    }

    @Override
    public GeneralAndCollectionPosition parse(JSONObject jsonObject) {
        // The nested result is read as JSON text and mapped onto the combined model in a single
        // fastjson pass.
        String resultBody = jsonObject.optString("resultBodyObject");
        return JSON.parseObject(resultBody, GeneralAndCollectionPosition.class);
    }
}
