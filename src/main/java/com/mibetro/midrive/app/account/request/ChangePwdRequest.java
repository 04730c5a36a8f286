/*
 * Changes an account's password with a signed request. changePassword derives a signed form of the
 * new password and signs the channel type, the account and that derived password with a timestamp.
 * It then posts them with the verification code. On a parsed reply, parse stores the same derived
 * password in the local account record. The password field carries that value from the call to the
 * reply, so changePassword must run before parse.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdRequest extends ApiResponseListener<String> {

    private static final String TAG = "ChangePwdRequest";
    private String password;

    public ChangePwdRequest(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }


    public void changePassword(String username, int type, String password, String verifyCode) {
        // The local clock is shifted by TimeConstants.timeOffset. The same curTs is both signed
        // and sent as ts, so the two must stay one value.
        long curTs = System.currentTimeMillis() - TimeConstants.timeOffset;
        MibetroKeyUtils mibetroKeyUtils = new MibetroKeyUtils();
        // The plain password is never posted. It is prefixed with "dashcam" and signed with
        // CHANNEL_2001001 and a null timestamp. The result is sent as passWord and later saved
        // locally.
        this.password = mibetroKeyUtils.signWithSuffix(BaseApplication.CHANNEL_2001001.longValue(), null, "dashcam" + password);
        // Signature over device type, account (email or mobile) and hashed password
        StringBuilder sig = new StringBuilder();
        sig.append(MiDrive.getInstanceFrom(context).getChannelType());
        // type 1 means username is an email, and any other value means a mobile number. The
        // literal "null" fills the unused slot, so email "a@b" gives channelType + "a@b" + "null"
        // + derived password.
        if (type == 1) {
            sig.append(username).append("null");
        } else {
            sig.append("null").append(username);
        }
        sig.append(this.password);
        String signature = mibetroKeyUtils.signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), curTs, sig.toString());

        JSONObject object = new JSONObject();
        try {
            object.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            object.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            // This has to agree with the branch above, so that the field sent (email or mobile) is
            // the one that was signed.
            if (type == 1) {
                object.put("email", username);
            } else {
                object.put("mobile", username);
            }
            object.put("passWord", this.password);
            object.put("verifyCode", verifyCode);
            object.put("sig", signature);
            object.put("ts", curTs);
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/changePwd",
                object.toString(), this);
    }

    @Override
    public String parse(JSONObject json) {
        // Skipped when no account user is stored, so local data is only updated if a user record
        // exists.
        if (DataRepository.getInstance(context).loadAccountUser() != null) {
            DataRepository.getInstance(context).updatePassword(password);
        }
        return json.optString("resultBodyObject");
    }
}
