/*
 * Saves a position to the user's collection on the server and returns the id the server reports.
 * addCollectionPosition copies the address fields of a local DBCollectionposition into a
 * CollectionPositionRequestBody. It then wraps that bean as a JSON tree under a single parameter
 * of a token request body and posts it with this instance as the reply handler.
 */
package com.mibetro.electricscooter.positionservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.CollectionPositionRequestBody;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AddCollectionPositionService extends ApiResponseListener<Long> {

    public AddCollectionPositionService(Context context, ResponseListener<Long> responseListener) {
        super(context, responseListener);
    }

    public void addCollectionPosition(DBCollectionposition dbCollectionposition) {
        // Only the name, address, POI text and coordinates are copied, so other fields of the
        // local record are not sent.
        CollectionPositionRequestBody requestBodyBean = new CollectionPositionRequestBody();
        requestBodyBean.setAddressName(dbCollectionposition.getAddressName());
        requestBodyBean.setCoordinatesPoi(dbCollectionposition.getCoordinatesPoi());
        requestBodyBean.setCoordinatesLng(dbCollectionposition.getCoordinatesLng());
        requestBodyBean.setCoordinatesLat(dbCollectionposition.getCoordinatesLat());
        requestBodyBean.setAddress(dbCollectionposition.getAddress());

        TokenRequestBody requestBody = new TokenRequestBody(context);
        // JSON.toJSON turns the bean into a fastjson tree, so it is added as a structured value
        // under accountCollectionposition.
        requestBody.addParam("accountCollectionposition", JSON.toJSON(requestBodyBean));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/addAccountCollectionPosition", requestBody.toString(), this);
    }

    @Override
    public Long parse(JSONObject jsonObject) {
        // optLong yields 0 when the result is missing or not numeric, so an id of 0 means no
        // usable id came back.
        return jsonObject.optLong("resultBodyObject");
    }
}
