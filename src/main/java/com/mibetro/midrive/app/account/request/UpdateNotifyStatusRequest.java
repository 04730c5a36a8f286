/*
 * Sets one status on a batch of notifications. updateNotifyStatus fills a request bean with status
 * "2" and the id list, merges it into a token request body and posts it. parse reads
 * resultBodyObject as a boolean.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.model.NotifyUpdateStatusRequsetBody;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

public class UpdateNotifyStatusRequest extends ApiResponseListener<Boolean> {

    public UpdateNotifyStatusRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void updateNotifyStatus(List<Long> listId) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        NotifyUpdateStatusRequsetBody notifyUpdateStatusRequsetBody = new NotifyUpdateStatusRequsetBody();
        // Every id in the list gets this same status string; there is no per-id value.
        notifyUpdateStatusRequsetBody.setStatus("2");
        notifyUpdateStatusRequsetBody.setListId(listId);
        // JSON.toJSON turns the bean into a fastjson JSONObject for addParams. Because that
        // JSONObject is the imported type, parse below spells out org.json.JSONObject.
        bodyer.addParams((JSONObject) JSON.toJSON(notifyUpdateStatusRequsetBody));
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/updateNotifyStatus",
                bodyer.toString(), this);
    }

    @Override
    public Boolean parse(org.json.JSONObject json) {
        // optBoolean gives false when the field is missing or unreadable, so those cases look the
        // same as a false reply.
        return json.optBoolean("resultBodyObject");
    }
}
