/*
 * Requests the parking-wire state and reduces the Result JSON to a Boolean that is true only when
 * its "parkingwire" field reads "1".
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingWireRequest extends BaseRequestCallback<Boolean> {

    public ParkingWireRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void fetchParkingWire() {
        execute(ApiRequests.getParkingWire(context));
    }

    @Override
    public Boolean parseResponse(String response) {
        // A missing, empty or non-JSON Result yields false instead of going through onError.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String parkingWire = jsonObject.optString("parkingwire");
                // optString turns a number into text, so {"parkingwire":1} gives "1" and true,
                // while a missing field gives "" and false.
                return "1".equals(parkingWire);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
