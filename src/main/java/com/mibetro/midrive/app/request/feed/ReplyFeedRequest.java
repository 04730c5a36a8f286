/*
 * Posts a reply to a feed post, either to the post itself or addressed to one user, through the
 * same replyFeed endpoint. Both methods send the token body with text and feedId, and replyToUser
 * also adds toUserId. parse reads the Boolean result from resultBodyObject.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 回复帖子
 */
public class ReplyFeedRequest extends ApiResponseListener<Boolean> {

    public ReplyFeedRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void replyFeed(String feedId, String content) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", content);
        tokenRequestBody.addParam("feedId", feedId);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/replyFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject obj) {
        // A null obj gives false, and optBoolean gives false for a missing or unreadable value, so
        // the listener sees true only when the reply holds a true value.
        return obj != null ? obj.optBoolean("resultBodyObject") : false;
    }

    /**
     * Differs from replyFeed only by the extra toUserId key, which names the user the reply is
     * addressed to.
     */
    public void replyToUser(String feedId, String content, Long targetUserId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", content);
        tokenRequestBody.addParam("feedId", feedId);
        tokenRequestBody.addParam("toUserId", targetUserId);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/replyFeed", tokenRequestBody.toString(), this);
    }
}
