/*
 * Logs in with an access token through the xiaomiUserLoginWithoutMobile endpoint. The body has the
 * same fields as XiaomiLoginRequest: channel, deviceType, xiaomiAccessToken, an optional uuid and
 * an optional deviceToken. parse maps resultBodyObject onto a ThirdPartyUserToken. The two differ
 * only in the order keys are added and in the URL.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiLoginWithoutMobileRequest extends ApiResponseListener<ThirdPartyUserToken> {

    private static final String TAG = "XiaomiLoginWithoutMobileRequest";

    public XiaomiLoginWithoutMobileRequest(Context context, ResponseListener<ThirdPartyUserToken> responseListener) {
        super(context, responseListener);
    }

    public void xiaomiLoginWithoutMobile(String accessToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            object.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            object.put("xiaomiAccessToken", accessToken);
            // uuid is added only when the "UUID-token" feature is supported, so without it the
            // server gets no device uuid.
            if (BaseApplication.from(context).isSupported("UUID-token")) {
                object.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            }
            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            // deviceToken is added only when a pusher exists and reports a non-empty token, and
            // the getter is called again when the value is put.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                object.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with the fields added
            // before it.
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/xiaomiUserLoginWithoutMobile",
                object.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parse(JSONObject json) {
        // A missing or empty resultBodyObject gives null here, which is returned to the listener
        // unchanged.
        ThirdPartyUserToken token = JSON.parseObject(json.optString("resultBodyObject"), ThirdPartyUserToken.class);
        if (token != null) {
            if (!TextUtils.isEmpty(token.getConfFileUrl())) {
            }
        }
        return token;
    }
}
