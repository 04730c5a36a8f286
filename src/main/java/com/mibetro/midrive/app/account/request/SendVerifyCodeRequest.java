/*
 * Requests a verification code for either an email address or a phone number. accountType selects
 * both the body field (email or mobile) and the order of the signature suffix, which puts the
 * literal "null" in the unused slot. The body also carries the code type, the channel and its
 * type, a language tag from the current locale, the signature and the timestamp. The server's
 * string reply goes to the listener.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyCodeRequest extends ApiResponseListener<String> {

    private static final String TAG = "SendVerifyCodeRequest";

    public SendVerifyCodeRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    /**
     * 此接口签名 :{@link MibetroKeyUtils#signWithSuffix}
     * mobile和email需传null,另一个值传实际的值
     * 举例:发送邮箱验证码,则传 (channel,ts,deviceType,email,null)
     */
    public void sendVerifyCode(String account, int accountType, int type) {
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;
        StringBuilder builder = new StringBuilder();
        // The suffix is the channel type, then the email slot, then the mobile slot. For example,
        // with channel type 3, email "a@b" gives "3a@bnull", while mobile "138" gives "3null138".
        builder.append(MiDrive.getInstanceFrom(context).getChannelType());
        //accountType 1  邮箱  其他  手机
        if (accountType == 1) {
            builder.append(account);
            builder.append("null");
        } else {
            builder.append("null");
            builder.append(account);
        }
        String sig = new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), ts, builder.toString());
        Locale locale = context.getResources().getConfiguration().locale;
        // Produces a tag such as "en_US", or just "en" when the locale has no country.
        StringBuilder langBuilder = new StringBuilder();
        langBuilder.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            langBuilder.append("_");
            langBuilder.append(locale.getCountry());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonObject.put("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
            jsonObject.put("type", type);
            // This branch must match the suffix branch above, so that the signed slot and the
            // field sent carry the same account.
            if(accountType == 1) {
                jsonObject.put("email", account);
            } else {
                jsonObject.put("mobile", account);
            }
            jsonObject.put("lang", langBuilder.toString());
            jsonObject.put("sig", sig);
            jsonObject.put("ts", ts);
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V3/sendUserVerifyCode",
                jsonObject.toString(), this);
    }

    @Override
    public String parse(JSONObject resp) {
        // An absent result yields an empty string.
        return resp.optString("resultBodyObject");
    }
}
