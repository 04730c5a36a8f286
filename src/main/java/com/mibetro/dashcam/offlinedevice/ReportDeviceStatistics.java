/*
 * Posts a device's statistics text to the server under its device id and reports success as a
 * Boolean.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class ReportDeviceStatistics extends ApiResponseListener<Boolean> {

    public ReportDeviceStatistics(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void reportStatistics(DBDevice dbDevice, String content) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // Only the device id is taken from the DBDevice; the content string is sent as given.
        requestBody.addParam("deviceId", dbDevice.getDeviceId());
        requestBody.addParam("content", content);
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", requestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject jsonObject) {
        // The reply body is not read; reaching parse counts as success.
        return true;
    }
}
