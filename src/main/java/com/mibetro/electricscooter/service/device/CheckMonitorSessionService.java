/*
 * Posts a device id and a monitor session id to the monitor-session check endpoint in a token
 * request body built from the context. The service registers itself as the response handler, so
 * parse turns the reply into the Boolean that reaches the caller's listener.
 */
package com.mibetro.electricscooter.service.device;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 检测监控会话状态
 */

public class CheckMonitorSessionService extends ApiResponseListener<Boolean> {

    public CheckMonitorSessionService(final Context context, final ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void checkMonitorSession(String deviceId, String monitorSessionId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        builder.addParam("monitorSessionId", monitorSessionId);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/checkMonitorSession",
                builder.toString(), CheckMonitorSessionService.this);
    }

    @Override
    public Boolean parse(JSONObject object) {
        // optBoolean returns false when resultBodyObject is missing or cannot be read as a
        // boolean.
        return object.optBoolean("resultBodyObject");
    }
}
