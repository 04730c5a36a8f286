/*
 * Authenticates by mobile number and verification code, using the same hand-built, signed body as
 * the email variant. The body carries channel, registToken, mobile, code, device uuid, sig and ts
 * and is posted to channel/mobileAuthentication. The reply's resultBodyObject becomes a
 * ThirdPartyUserToken for the listener. ts and sig are computed once per call, so the request that
 * is sent matches its own signature.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuthenticationRequest extends ApiResponseListener<ThirdPartyUserToken> {

    private static final String TAG = "MobileAuthenticationRequest";

    public MobileAuthenticationRequest(Context context, ResponseListener<ThirdPartyUserToken> listener) {
        super(context, listener);
    }

    public void requestMobileAuthentication(String mobile, String registToken, String verifyCode) {
        // The clock is shifted by TimeConstants.timeOffset. For example, 5,000,000 ms minus an
        // offset of 1,000 gives 4,999,000, which is signed and sent unchanged.
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonObject.put("registToken", registToken);
            jsonObject.put("mobile", mobile);
            jsonObject.put("verifyCode", verifyCode);
            jsonObject.put("uuid", DeviceIdentityProvider.getInstance(context).getUuid());
            // The signature suffix is the uuid followed by the channel id. For example, uuid "x9"
            // and channel 42 give "x942". It matches the uuid and channel sent in the body.
            jsonObject.put("sig", new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), ts, DeviceIdentityProvider.getInstance(context).getUuid()+MiDrive.getInstanceFrom(context).getChannelId()));
            jsonObject.put("ts", ts);
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/channel/mobileAuthentication",
                jsonObject.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parse(JSONObject resp) {
        // optString returns an empty string if the key is missing; the result is null-checked
        // before use.
        ThirdPartyUserToken userToken = JSON.parseObject(resp.optString("resultBodyObject"), ThirdPartyUserToken.class);
        if (userToken != null) {
            TextUtils.isEmpty(userToken.getConfFileUrl());
        }
        return userToken;
    }
}
