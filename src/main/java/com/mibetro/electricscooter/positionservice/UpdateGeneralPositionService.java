/*
 * Updates one of the user's general positions on the server and returns the stored record.
 * updateGeneralPosition sends the position type, coordinates, POI text and address as separate
 * parameters, with this instance as the reply handler. parse maps the nested result onto
 * DBGeneralposition.
 */
package com.mibetro.electricscooter.positionservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UpdateGeneralPositionService extends ApiResponseListener<DBGeneralposition> {

    public UpdateGeneralPositionService(Context context, ResponseListener<DBGeneralposition> responseListener) {
        super(context, responseListener);
    }

    /**
     * Coordinates arrive as strings and are passed through unchanged, so any formatting or
     * checking of latitude and longitude happens outside this method.
     */
    public void updateGeneralPosition(String positionType, String coordinatesLat, String coordinatesLng, String coordinatesPoi, String address) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("positionType", positionType);
        requestBody.addParam("coordinatesLat", coordinatesLat);
        requestBody.addParam("coordinatesLng", coordinatesLng);
        requestBody.addParam("coordinatesPoi", coordinatesPoi);
        requestBody.addParam("address", address);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/updateUserGeneralposition", requestBody.toString(), this);
    }

    @Override
    public DBGeneralposition parse(JSONObject jsonObject) {
        String resultBody = jsonObject.optString("resultBodyObject");
        // The returned record is built from the reply, not from the arguments, so it reflects what
        // the server sent back.
        return JSON.parseObject(resultBody, DBGeneralposition.class);
    }
}
