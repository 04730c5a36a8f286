/*
 * Looks up the public picture records for a set of picture keys in one GET and returns them as a
 * list of FeedPic parsed from resultBodyObject.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class GetUserPicListRequest extends ApiResponseListener<List<FeedPic>> {

    public GetUserPicListRequest(Context context, ResponseListener<List<FeedPic>> listener) {
        super(context, listener);
    }

    public void getUserPicList(List<String> picKeys) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < picKeys.size(); i++) {
            // Keys are joined with & and nothing precedes the first, so [k1, k2, k3] becomes
            // k1&k2&k3 in the path. An empty list leaves the URL ending in the slash.
            ids.append(i == 0 ? "" : "&").append(picKeys.get(i));
        }
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserPicListPublic/" + ids.toString();
        getDefaultOptions().get(url, this, false, true);
    }

    @Override
    public List<FeedPic> parse(JSONObject obj) {
        return JSON.parseArray(obj.optString("resultBodyObject"), FeedPic.class);
    }
}
