/*
 * Sets one of the user's general positions, chosen by positionType, to the given coordinates and
 * address. These are posted as flat parameters with the caller's token. The DBGeneralposition
 * parsed from the response goes to the handler without being cached in this class.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.electricscooter.model.DBGeneralposition;

import java.util.Map;

import org.json.JSONObject;

public class ApiUpdateUserGeneralposition extends BaseHttpInteractor<DBGeneralposition> {
    public ApiUpdateUserGeneralposition(Context context, ResponseHandler<DBGeneralposition> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public DBGeneralposition parseResult(JSONObject result) {
        return JSON.parseObject(result.optString("resultBodyObject"), DBGeneralposition.class);
    }

    /**
     * The coordinates travel as strings exactly as given, with no parsing or range check on this
     * side. Null arguments are put into the map as they are.
     */
    public void update(String token, String positionType, String coordinatesLat, String coordinatesLng, String coordinatesPoi, String address) {
        Map<String, String> paras = genParasMap();
        paras.put("token", token);
        paras.put("positionType", positionType);
        paras.put("coordinatesLat", coordinatesLat);
        paras.put("coordinatesLng", coordinatesLng);
        paras.put("coordinatesPoi", coordinatesPoi);
        paras.put("address", address);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/updateUserGeneralposition", paras, this);
    }
}
