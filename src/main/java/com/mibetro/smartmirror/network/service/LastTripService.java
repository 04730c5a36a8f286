/*
 * Fetches a device's most recent trip and saves it locally. getLastTrip remembers the device id
 * and posts it. parse stamps that remembered id onto the parsed DBLastTrip, saves it through
 * DeviceRepository and passes on the saved value.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBLastTrip;

import org.json.JSONObject;

import static com.mibetro.smartmirror.constants.ApiPaths.LAST_TRIP_PATH;

public class LastTripService extends ApiResponseListener<DBLastTrip> {

    private String deviceId;

    public LastTripService(Context context, ResponseListener<DBLastTrip> listener) {
        super(context, listener);
    }

    public void getLastTrip(String deviceId) {
        // The id is kept because parse takes the device id from this field, not from the response.
        // Issue one request at a time per instance, because a newer call would overwrite the id
        // before an earlier reply is parsed.
        this.deviceId = deviceId;
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + LAST_TRIP_PATH, requestBody.toString(), this);
    }

    @Override
    public DBLastTrip parse(JSONObject response) {
        DBLastTrip lastTrip = JSON.parseObject(response.optString("resultBodyObject"), DBLastTrip.class);
        // A missing or empty resultBodyObject parses to null, and returning early skips both the
        // id stamp and the repository save.
        if (lastTrip == null) {
            return null;
        }
        lastTrip.setDeviceId(deviceId);
        return DeviceRepository.getInstance(context).saveLastTrip(lastTrip);
    }

}
