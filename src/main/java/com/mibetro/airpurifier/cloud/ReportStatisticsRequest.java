/*
 * Uploads a statistics text for one device. The device ID and the caller's content string go into
 * a token-carrying body and are posted with this object as listener.
 */
package com.mibetro.airpurifier.cloud;

import android.content.Context;

import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class ReportStatisticsRequest extends ApiResponseListener<Boolean> {
    public ReportStatisticsRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void reportStatistics(DBDevice device, String content) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Only the device's ID is sent, and device must not be null.
        tokenRequestBody.addParam("deviceId", device.getDeviceId());
        tokenRequestBody.addParam("content", content);
        getDefaultOptions().postBody(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics",
                tokenRequestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject jsonData) {
        // Success does not depend on the reply body; parse always returns true.
        return true;
    }
}
