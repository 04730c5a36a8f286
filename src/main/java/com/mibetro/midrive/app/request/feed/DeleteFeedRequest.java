/*
 * Deletes one of the user's feed posts by id, posting the token body with open set to false and
 * the id to the deleteFeed endpoint.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 删除帖子
 */
public class DeleteFeedRequest extends ApiResponseListener<Boolean> {

    public DeleteFeedRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteFeed(String feedId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("open", false);
        tokenRequestBody.addParam("id", feedId);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/deleteFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject obj) {
        // A null object maps to false. Otherwise optBoolean reads resultBodyObject and gives false
        // when the key is missing or cannot be read as a boolean, so success is reported only for
        // a true value.
        return obj != null ? obj.optBoolean("resultBodyObject") : false;
    }
}
