/*
 * Asks for unread account notifications. fetchUnreadNotify posts a token request body with no
 * extra parameters, and parse maps resultBodyObject onto a NotifyPage.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UnreadNotifyRequest extends ApiResponseListener<NotifyPage> {

    public UnreadNotifyRequest(Context context, ResponseListener<NotifyPage> responseListener) {
        super(context, responseListener);
    }

    public void fetchUnreadNotify() {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/getUnreadAccountNotify",
                bodyer.toString(), this);
    }

    @Override
    public NotifyPage parse(JSONObject json) {
        // A missing or empty resultBodyObject becomes an empty string, which fastjson turns into
        // null, so the listener can receive a null page.
        return JSON.parseObject(json.optString("resultBodyObject"), NotifyPage.class);
    }
}
