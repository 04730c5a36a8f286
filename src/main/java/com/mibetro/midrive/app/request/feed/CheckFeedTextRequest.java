/*
 * Submits post text to the community endpoint that checks whether it is acceptable. The body is
 * the token fields plus a single text parameter.
 */
package com.mibetro.midrive.app.request.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

/**
 * 检查帖子内容是否合法
 */
public class CheckFeedTextRequest extends ApiResponseListener<Boolean> {

    public CheckFeedTextRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void checkFeedText(String text) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", text);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/communityApi/checkFeedText", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject obj) {
        // parse always answers true and does not read obj, so no verdict from the reply body is
        // passed on here.
        return true;
    }
}
