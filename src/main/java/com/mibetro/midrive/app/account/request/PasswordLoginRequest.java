/*
 * Logs in with an email or mobile number and a password through the V3 userLoginPwd endpoint. The
 * password is signed first with MibetroKeyUtils. A request signature then covers the channel type,
 * the username in its email or mobile slot and the signed password, and is bound to an adjusted
 * timestamp that is also sent as ts. parse maps the reply to a UserToken with Gson.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginRequest extends ApiResponseListener<UserToken> {

    private static final String TAG = "PasswordLoginRequest";

    public PasswordLoginRequest(Context context, ResponseListener<UserToken> callback) {
        super(context, callback);
    }

    public void loginWithPassword(String username,int type,String password) {
        JSONObject body = new JSONObject();
        // The adjusted time is computed once and reused for both sig and ts.
        long time = System.currentTimeMillis() - TimeConstants.timeOffset;
        // There is no empty check here, so a null password is concatenated as the text "null"
        // after the prefix before signing.
        String encryptPassword = new MibetroKeyUtils().signWithSuffix(BaseApplication.CHANNEL_2001001.longValue(), null,
                "dashcam"+password);
        StringBuilder plaintext = new StringBuilder();
        plaintext.append(MiDrive.getInstanceFrom(context).getChannelType());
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
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            // The same type rule picks the body key, so the body always matches the slot used in
            // the signature.
            if(type==1){
                body.put("email",username);
            }else{
                body.put("mobile",username);
            }
            body.put("passWord",encryptPassword);
            body.put("sig", sig);
            body.put("ts",time);
            // uuid is added only when the application supports the UUID-token feature. The push
            // token is added only when a pusher exists and its token is non-empty.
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
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userLoginPwd",
                        body.toString(),
                        this);
    }

    @Override
    public UserToken parse(JSONObject result) {
        // Gson is used here rather than fastjson, and it returns null when resultBodyObject is
        // empty.
        UserToken token = new com.google.gson.Gson().fromJson(result.optString("resultBodyObject"), UserToken.class);
        if (token != null) {
            String conf = token.getConfFileUrl();
            if (!TextUtils.isEmpty(conf)) {

            }
        }
        return token;
    }

}
