/*
 * Loads one page of replies for a post, five at a time, with the creation timestamp of a reply as
 * a cursor. resultBodyObject is parsed by fastjson as an array of FeedReply.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取一个帖子的评论列表
 */
public class GetFeedRepliesRequest extends ApiResponseListener<List<FeedReply>> {
    //每页的评论数
    public static final int REPLY_PAGE_SIZE = 5;

    public GetFeedRepliesRequest(Context context, ResponseListener<List<FeedReply>> listener) {
        super(context, listener);
    }

    public void getFeedReplies(String feedId, Long lastReplyUpdateTs) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // When lastReplyUpdateTs is null, the lastCreateTs key is left out entirely rather than
        // sent as null. Any other value goes out under the name lastCreateTs.
        if (lastReplyUpdateTs != null) {
            tokenRequestBody.addParam("lastCreateTs", lastReplyUpdateTs);
        }
        // size is always REPLY_PAGE_SIZE, so the page length can only change through that
        // constant.
        tokenRequestBody.addParam("size", REPLY_PAGE_SIZE);
        tokenRequestBody.addParam("feedId", feedId);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/getReplyForFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public List<FeedReply> parse(JSONObject obj) {
        return JSON.parseArray(obj.optString("resultBodyObject"), FeedReply.class);
    }
}
