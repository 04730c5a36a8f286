/*
 * Fetches a page of the posts the signed-in user created, FEED_PAGE_SIZE at a time, and maps the
 * reply into a FeedStream. Paging uses an optional lastCreateTs cursor plus a fixed size, the same
 * keys the reply request uses.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedStream;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 获取用户的帖子列表
 */
public class GetUserFeedsRequest extends ApiResponseListener<FeedStream> {
    //每页帖子数
    public static final int FEED_PAGE_SIZE = 10;

    public GetUserFeedsRequest(Context context, ResponseListener<FeedStream> listener) {
        super(context, listener);
    }

    public void getUserCreatedFeeds(Long lastUpdateTs) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // A null lastUpdateTs leaves lastCreateTs out of the body; any other value is sent under
        // that name, followed by size 10.
        if (lastUpdateTs != null) {
            tokenRequestBody.addParam("lastCreateTs", lastUpdateTs);
        }
        tokenRequestBody.addParam("size", FEED_PAGE_SIZE);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/getFeedForUserCreated", tokenRequestBody.toString(), this);
    }

    @Override
    public FeedStream parse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), FeedStream.class);
    }
}
