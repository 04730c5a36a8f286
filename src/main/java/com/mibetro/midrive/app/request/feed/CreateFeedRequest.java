/*
 * Sends a new feed post, either with a video or with pictures, to the same createFeed endpoint.
 * Both methods start from the token body, mark the post open and add the text and optional tags.
 * They then add the media fields and the location. parse maps resultBodyObject into the created
 * Feed.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 创建帖子
 */
public class CreateFeedRequest extends ApiResponseListener<Feed> {

    public CreateFeedRequest(Context context, ResponseListener<Feed> listener) {
        super(context, listener);
    }

    public void createFeed(String coordinatesLat, String coordinatesLng, String poi, String text, List<String> tags,
            String videoId, String videoKey, float duration) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Both create methods set open to true on every post they send.
        tokenRequestBody.addParam("open", true);
        tokenRequestBody.addParam("text", text);
        // Tags are added only when the list is non-null and non-empty, so a post without tags
        // sends no tags key at all rather than an empty array.
        if (tags != null && tags.size() > 0) {
            JSONArray tagArray = new JSONArray();
            for (String tag : tags) {
                tagArray.add(tag);
            }
            tokenRequestBody.addParam("tags", tagArray);
        }
        tokenRequestBody.addParam("videoId", videoId);
        tokenRequestBody.addParam("videoKey", videoKey);
        tokenRequestBody.addParam("coordinatesLat", coordinatesLat);
        tokenRequestBody.addParam("coordinatesLng", coordinatesLng);
        tokenRequestBody.addParam("poi", poi);
        // The duration argument goes out under the name playbackRate; for example, a 12.5 second
        // clip sends playbackRate 12.5.
        tokenRequestBody.addParam("playbackRate", duration);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/createFeed", tokenRequestBody.toString(), this);
    }

    /**
     * Picture variant: it sends no videoId, videoKey or playbackRate, and instead lists the
     * picture ids.
     */
    public void createFeedWithPics(String coordinatesLat, String coordinatesLng, String poi, String text, List<String> tags, String... picIds) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("open", true);
        tokenRequestBody.addParam("text", text);
        if (tags != null && tags.size() > 0) {
            JSONArray tagArray = new JSONArray();
            for (String tag : tags) {
                tagArray.add(tag);
            }
            tokenRequestBody.addParam("tags", tagArray);
        }
        // Unlike tags, picIdList is always sent. With no picIds or a null array it is an empty
        // array; with ids "a" and "b" it is ["a","b"], in argument order.
        JSONArray tagArray = new JSONArray();
        if (picIds != null) {
            for (String id : picIds)
                tagArray.add(id);
        }
        tokenRequestBody.addParam("picIdList", tagArray);
        tokenRequestBody.addParam("coordinatesLat", coordinatesLat);
        tokenRequestBody.addParam("coordinatesLng", coordinatesLng);
        tokenRequestBody.addParam("poi", poi);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/UserFeedApi/createFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public Feed parse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), Feed.class);
    }
}
