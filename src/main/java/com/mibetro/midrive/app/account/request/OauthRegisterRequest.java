/*
 * Completes registration from an OAuth register token by posting to the channel oauthRegist
 * endpoint. First it derives two values with MibetroKeyUtils: a signed form of the password, when
 * one is given, and a request signature over the device uuid and channel id. The signature is
 * bound to an adjusted timestamp, and that same time value is also sent as ts. parse maps the
 * reply to a UserToken with fastjson.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthRegisterRequest extends ApiResponseListener<UserToken> {

    private static final String TAG = "OauthRegisterRequest";

    public OauthRegisterRequest(Context context, ResponseListener<UserToken> callback) {
        super(context, callback);
    }

    public void oauthRegister(String registerToken,int oauthRegistType,String password) {
        // TimeConstants.timeOffset is subtracted from the local clock, and the result is used for
        // both the signature and ts.
        long time = System.currentTimeMillis() - TimeConstants.timeOffset;

        String encryptPassword = password;
        // A null or empty password is put in the body as given instead of being signed.
        if (!TextUtils.isEmpty(password)) {
            // The password gets the literal prefix "dashcam" and is signed under a fixed channel
            // with no timestamp, the same way the login and register requests here treat
            // passwords.
            encryptPassword = new MibetroKeyUtils().signWithSuffix(BaseApplication.CHANNEL_2001001.longValue(), null,
                    "dashcam"+password);
        }

        StringBuilder sb = new StringBuilder();
        // The signed text is the uuid followed directly by the channel id, with no separator. For
        // example, uuid "abc" and channel 7 give "abc7".
        sb.append(DeviceIdentityProvider.getInstance(context).getUuid())
                .append(MiDrive.getInstanceFrom(context).getChannelId());
        String sig = new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), time, sb.toString());

        JSONObject body = new JSONObject();
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            body.put("oauthRegistType", oauthRegistType);
            body.put("password", encryptPassword);
            body.put("registToken", registerToken);
            body.put("sig", sig);
            body.put("ts", time);
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/channel/oauthRegist",
                        body.toString(),
                        this);
    }

    @Override
    public UserToken parse(JSONObject result) {
        // Returns null when resultBodyObject is missing or empty.
        UserToken token = JSON.parseObject(result.optString("resultBodyObject"), UserToken.class);
        if (token != null) {
            String conf = token.getConfFileUrl();
            if (!TextUtils.isEmpty(conf)) {

            }
        }
        return token;
    }

}
