/*
 * Updates one of the user's general positions. updateGeneralPosition posts the position type,
 * latitude, longitude, POI and address as separate parameters, and parse maps resultBodyObject
 * onto the DBGeneralposition for the listener.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.electricscooter.model.DBGeneralposition;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.UPDATE_GENERAL_POSITION_PATH;

public class UpdateGeneralPositionService extends ApiResponseListener<DBGeneralposition> {

    public UpdateGeneralPositionService(Context context, ResponseListener<DBGeneralposition> listener) {
        super(context, listener);
    }

    public void updateGeneralPosition(String positionType, String coordinatesLat, String coordinatesLng, String coordinatesPoi, String address) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // All five values go out exactly as passed. Coordinates stay strings, so no number parsing
        // or range check happens here, and the server alone decides whether a value is valid.
        requestBody.addParam("positionType", positionType);
        requestBody.addParam("coordinatesLat", coordinatesLat);
        requestBody.addParam("coordinatesLng", coordinatesLng);
        requestBody.addParam("coordinatesPoi", coordinatesPoi);
        requestBody.addParam("address", address);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + UPDATE_GENERAL_POSITION_PATH, requestBody.toString(), this);
    }

    @Override
    public DBGeneralposition parse(JSONObject response) {
        // If resultBodyObject is missing, optString gives an empty string and fastjson returns
        // null, so the listener receives null.
        return JSON.parseObject(response.optString("resultBodyObject"), DBGeneralposition.class);
    }

}
