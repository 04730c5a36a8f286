/*
 * Creates an account with an email or mobile number, a password and a verification code through V3
 * userRegist. The password and request signature are built the same way as in
 * PasswordLoginRequest: the channel type, then the username in its email or mobile slot with the
 * literal "null" in the other, then the signed password. That text is signed with the channel id
 * and an adjusted timestamp. The body carries those values plus verifyCode, sig and ts, and parse
 * maps the reply with Gson.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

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

public class RegisterRequest extends ApiResponseListener<UserToken> {

    private static final String TAG = "RegisterRequest";

    public RegisterRequest(Context context, ResponseListener<UserToken> callback) {
        super(context, callback);
    }

    public void register(String username, int type, String password, String code) {
        // This single adjusted time feeds both the signature and the ts field.
        long time = System.currentTimeMillis() - TimeConstants.timeOffset;

        String encryptPassword = new MibetroKeyUtils().signWithSuffix(BaseApplication.CHANNEL_2001001.longValue(), null,
                "dashcam"+password);
        StringBuilder plaintext = new StringBuilder();

        plaintext.append(MiDrive.getInstanceFrom(context).getChannelType());
        // type 1 means email and any other value means mobile. For example, type 2 with "555"
        // signs channelType + "null" + "555" + the signed password.
        if(type==1){
            plaintext.append(username)
                    .append("null")
                    .append(encryptPassword);
        }else{
            plaintext.append("null")
                    .append(username)
                    .append(encryptPassword);
        }
        String sig = new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), time, plaintext.toString());
        JSONObject body = new JSONObject();
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());

            // The body key follows the same type rule as the signed text, so the two stay
            // consistent.
            if(type==1){
                body.put("email",username);
            }else{
                body.put("mobile",username);
            }

            // uuid is sent only when UUID-token is supported, unlike OauthRegisterRequest, which
            // always sends it.
            if (BaseApplication.from(context).isSupported("UUID-token")) {
                body.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            }
            body.put("passWord", encryptPassword);
            // code is sent unchanged, and a null value removes the key from the body.
            body.put("verifyCode", code);
            body.put("sig", sig);
            body.put("ts", time);

        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userRegist",
                        body.toString(),
                        this);
    }

    @Override
    public UserToken parse(JSONObject result) {
        // Gson returns null for an empty resultBodyObject, and that null is returned as it is.
        UserToken token = new com.google.gson.Gson().fromJson(result.optString("resultBodyObject"), UserToken.class);
        return token;
    }

}
