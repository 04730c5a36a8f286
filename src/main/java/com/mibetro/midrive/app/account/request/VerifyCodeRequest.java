/*
 * Requests a verification code for a mobile number. It sends mobile, type "1", timestamp and sign
 * as form fields through postForm to V2/userGetVerifyCode, and the reply's resultBodyObject string
 * goes to the listener.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

public class VerifyCodeRequest extends ApiResponseListener<String> {

    public VerifyCodeRequest(Context context, ResponseListener<String> listener) {
        super(context, listener);
    }

    public void requestVerifyCode(String mobile) {
        //校验码
        long timestamp = System.currentTimeMillis() - TimeConstants.timeOffset;
        // This request is signed with channel 0 and only the mobile number as suffix, unlike the
        // JSON requests, which sign the real channel id.
        String sign = new MibetroKeyUtils().signWithSuffix(0, timestamp, mobile);
        // The map from getHeaders is filled with the form fields and then passed to postForm.
        Map<String, String> headers = getHeaders();
        headers.put("mobile", mobile);
        headers.put("type", "1");
        headers.put("timestamp", String.valueOf(timestamp));
        headers.put("sign", sign);
        getDefaultOptions().postForm(AppConfigManager.getInstance().getHost() + "/accountApi/V2/userGetVerifyCode",
                headers, this);
    }

    @Override
    public String parse(JSONObject resp) {
        return resp.optString("resultBodyObject");
    }
}
