/*
 * Asks the server for a fresh download link for the account's data export. refreshDownloadUrl
 * posts a token-only body with this object as the callback.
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

public class RefreshDownloadUrlRequest extends ApiResponseListener<AccountDataDownload> {

    public RefreshDownloadUrlRequest(Context context, ResponseListener<AccountDataDownload> listener) {
        super(context, listener);
    }

    public void refreshDownloadUrl() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/refreshDownloadUrl",
                tokenRequestBody.toString(), this);
    }

    @Override
    public AccountDataDownload parse(JSONObject obj) {
        // The whole resultBodyObject is mapped onto AccountDataDownload, so callers receive the
        // full record rather than a bare URL string.
        return JSON.parseObject(obj.optString("resultBodyObject"), AccountDataDownload.class);
    }
}
