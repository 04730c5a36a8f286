/*
 * Exchanges a third-party access token for a ThirdPartyUserToken by posting it to the channel
 * login endpoint. The body is a plain JSONObject rather than a TokenRequestBody. It holds the
 * channel id and type and the access token, plus the device uuid and push device token when
 * available. parse maps resultBodyObject with fastjson.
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

public class FacebookLoginRequest extends ApiResponseListener<ThirdPartyUserToken> {

    private static final String TAG = "FacebookLoginRequest";

    public FacebookLoginRequest(Context context, ResponseListener<ThirdPartyUserToken> callback) {
        super(context, callback);
    }

    public void facebookLogin(String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("accessToken", accessToken);
            // uuid is included only when the application reports the UUID-token feature as
            // supported.
            if (BaseApplication.from(context).isSupported("UUID-token")) {
                body.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            }

            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            // The push token is optional: it is skipped when there is no pusher or its token is
            // null or empty, so the login does not depend on one being present.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                body.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still posted with whatever keys
            // were added before the failure.
            AppLog.logError(TAG, e);
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/channel/facebookLogin",
                        body.toString(),
                        this);
    }

    @Override
    public ThirdPartyUserToken parse(JSONObject result) {
        // A null parse result, for example from a missing resultBodyObject, is returned unchanged.
        ThirdPartyUserToken token = JSON.parseObject(result.optString("resultBodyObject"), ThirdPartyUserToken.class);
        if (token != null) {
            String conf = token.getConfFileUrl();
            if (!TextUtils.isEmpty(conf)) {

            }
        }
        return token;
    }

}
