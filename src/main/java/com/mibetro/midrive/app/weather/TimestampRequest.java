/*
 * Asks the server for its timestamp and delivers it as a Long. fetchTimestamp posts an empty body
 * with no token parameters, and parse reads the number.
 */
package com.mibetro.midrive.app.weather;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class TimestampRequest extends ApiResponseListener<Long> {
    public TimestampRequest(Context context, ResponseListener<Long> callback) {
        super(context, callback);
    }

    public void fetchTimestamp() {
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/baseServiceApi/V2/getTs",
                "", this);
    }

    @Override
    public Long parse(JSONObject data) {
        long ts = -1L;
        try {
            // Falls back to -1 when "resultBodyObject" is absent or not a number.
            ts = data.optLong("resultBodyObject", -1);
        } catch (Exception e) {}
        return ts;
    }
}
