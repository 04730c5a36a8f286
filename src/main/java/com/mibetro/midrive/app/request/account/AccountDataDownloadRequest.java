/*
 * Requests the signed-in account's personal data download record. fetchAccountData posts a body
 * holding only the token fields to the host that AppConfigManager gives. It passes this object as
 * the network callback. parse turns the reply into an AccountDataDownload for the listener given
 * at construction.
 */
package com.mibetro.midrive.app.request.account;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AccountDataDownloadRequest extends ApiResponseListener<AccountDataDownload> {

    public AccountDataDownloadRequest(Context context, ResponseListener<AccountDataDownload> listener) {
        super(context, listener);
    }

    public void fetchAccountData() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/accountDataDownload",
                tokenRequestBody.toString(), this);
    }

    @Override
    public AccountDataDownload parse(JSONObject obj) {
        // fastjson maps the nested resultBodyObject text onto the model's fields; other keys in
        // the reply are not read.
        return JSON.parseObject(obj.optString("resultBodyObject"), AccountDataDownload.class);
    }
}
