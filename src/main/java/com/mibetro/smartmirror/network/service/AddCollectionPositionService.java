/*
 * Sends a collection position to the backend. addCollectionPosition copies fields from a stored
 * DBCollectionposition into a CollectionPositionRequestBody, converts that to JSON as the
 * accountCollectionposition parameter of a token request, and posts it. parse reads
 * resultBodyObject back as a long for the listener.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.CollectionPositionRequestBody;
import com.mibetro.electricscooter.model.DBCollectionposition;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.ADD_COLLECTION_POSITION_PATH;

public class AddCollectionPositionService extends ApiResponseListener<Long> {

    public AddCollectionPositionService(Context context, ResponseListener<Long> listener) {
        super(context, listener);
    }

    public void addCollectionPosition(DBCollectionposition collectionposition) {
        // Only the address name, POI, longitude, latitude and address are copied, so any other
        // field of the stored record never reaches the server unless it is also added here.
        CollectionPositionRequestBody positionRequestBody = new CollectionPositionRequestBody();
        positionRequestBody.setAddressName(collectionposition.getAddressName());
        positionRequestBody.setCoordinatesPoi(collectionposition.getCoordinatesPoi());
        positionRequestBody.setCoordinatesLng(collectionposition.getCoordinatesLng());
        positionRequestBody.setCoordinatesLat(collectionposition.getCoordinatesLat());
        positionRequestBody.setAddress(collectionposition.getAddress());

        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCollectionposition", JSON.toJSON(positionRequestBody));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + ADD_COLLECTION_POSITION_PATH, requestBody.toString(), this);
    }

    @Override
    public Long parse(JSONObject response) {
        // optLong yields 0 when resultBodyObject is missing or not a number, so in that case the
        // listener receives 0 rather than null.
        return response.optLong("resultBodyObject");
    }
}
