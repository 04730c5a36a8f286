/*
 * Posts a statistics content string for one device to the server, keyed by that device's id. Only
 * the id is taken from the DBDevice, and parse ignores the reply and returns true.
 */
package com.mibetro.tirepressure.api;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.tirepressure.model.DBDevice;

import org.json.JSONObject;

public class ReportStatisticsRequest extends ApiResponseListener<Boolean> {

    public ReportStatisticsRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void reportStatistics(DBDevice device, String content) {
        TokenRequestBody body = new TokenRequestBody(context);
        // A null device throws here; content is sent exactly as given.
        body.addParam("deviceId", device.getDeviceId());
        body.addParam("content", content);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", body.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject resultObj) {
        return true;
    }
}
