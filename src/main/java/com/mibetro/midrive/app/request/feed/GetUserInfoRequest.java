/*
 * Fetches the public profile of a user by id with a GET whose path ends in that id. The profile is
 * returned as a Feed.FeedUserInfo parsed from resultBodyObject.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class GetUserInfoRequest extends ApiResponseListener<Feed.FeedUserInfo> {

    public GetUserInfoRequest(Context context, ResponseListener<Feed.FeedUserInfo> listener) {
        super(context, listener);
    }

    public void getUserInfo(Long userId) {
        // The id is appended by string concatenation, so userId 42 gives host +
        // /UserFeedApi/getUserInfoPublic/42.
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserInfoPublic/" + userId;
        getDefaultOptions().get(url, this, false, true);
    }

    @Override
    public Feed.FeedUserInfo parse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), Feed.FeedUserInfo.class);
    }
}
