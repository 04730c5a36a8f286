/*
 * Starts creating a personal data download for the signed-in account and returns the resulting
 * record. The request body holds only the token fields. The reply's resultBodyObject is mapped by
 * fastjson into AccountDataDownload, the same model that the fetch and refresh requests in this
 * package produce.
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

public class CreateAccountDataDownloadRequest extends ApiResponseListener<AccountDataDownload> {

    public CreateAccountDataDownloadRequest(Context context, ResponseListener<AccountDataDownload> listener) {
        super(context, listener);
    }

    /**
     * 创建个人数据下载
     */
    public void createAccountDataDownload() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/createAccountDataDownload",
                tokenRequestBody.toString(), this);
    }

    @Override
    public AccountDataDownload parse(JSONObject obj) {
        // Any keys outside resultBodyObject are ignored when the record is built.
        return JSON.parseObject(obj.optString("resultBodyObject"), AccountDataDownload.class);
    }
}
