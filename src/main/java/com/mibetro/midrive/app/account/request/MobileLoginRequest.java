/*
 * Logs a user in with a mobile number and verification code, posting to the V2 userLogin endpoint
 * and mapping the reply to a UserToken with fastjson. loginWithMobileAndXiaomi sends the same body
 * plus xiaomiAccessToken to the same endpoint. Both build a plain JSONObject holding the channel
 * id and type, plus the device uuid and push device token when available. Any JSONException is
 * logged, and the partly built body is still posted.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginRequest extends ApiResponseListener<UserToken> {

    private static final String TAG = "MobileLoginRequest";

    public MobileLoginRequest(Context context, ResponseListener<UserToken> callback) {
        super(context, callback);
    }

    /**
     * mobile and code are sent as given. With org.json, putting a null value removes the key
     * instead of storing it.
     */
    public void loginWithMobile(String mobile,String code) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            body.put("mobile",mobile);
            body.put("mobileVerifyCode",code);
            // uuid is added only when the application supports the UUID-token feature.
            if (BaseApplication.from(context).isSupported("UUID-token")) {
                body.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            }

            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            // The push token is left out when there is no pusher or its token is null or empty.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                body.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/userLogin",
                        body.toString(),
                        this);
    }

    @Override
    public UserToken parse(JSONObject result) {
        // Returns null when resultBodyObject is missing or empty, since fastjson has nothing to
        // map.
        return JSON.parseObject(result.optString("resultBodyObject"), UserToken.class);
    }

    public void loginWithMobileAndXiaomi(String mobile,String code,String xiaomiToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            // Apart from this extra key, the body matches loginWithMobile field for field; key
            // order in a JSONObject carries no meaning.
            body.put("xiaomiAccessToken",xiaomiToken);
            body.put("mobile",mobile);
            body.put("mobileVerifyCode",code);
            if (BaseApplication.from(context).isSupported("UUID-token")) {
                body.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            }

            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                body.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/userLogin",
                        body.toString(),
                        this);
    }

}
