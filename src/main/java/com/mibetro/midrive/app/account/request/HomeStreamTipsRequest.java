/*
 * Loads one page of home stream tips. fetchHomeStreamTips sends the channel type, the channel
 * group, the last tip id and the page size in a token request body. parse turns the
 * resultBodyObject array into a list.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeStreamTipsRequest extends ApiResponseListener<List<DBAccountHomeStreamTip>> {

    /**
     * Sent as count on every request.
     */
    public final static int PAGE_SIZE = 10;

    public HomeStreamTipsRequest(Context context, ResponseListener<List<DBAccountHomeStreamTip>> responseListener) {
        super(context, responseListener);
    }

    public void fetchHomeStreamTips(long lastId) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        bodyer.addParam("type", MiDrive.getInstanceFrom(context).getChannelType());
        bodyer.addParam("module", MiDrive.getInstanceFrom(context).getChannelGroup());
        // lastId is passed through unchanged as lastTipId.
        bodyer.addParam("lastTipId", lastId);
        bodyer.addParam("count", PAGE_SIZE);
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/homepageApi/loadHomepageStreams",
                bodyer.toString(), this);
    }

    @Override
    public List<DBAccountHomeStreamTip> parse(JSONObject json) {
        // optString gives an empty string when the field is absent, and fastjson's parseArray
        // returns null for empty text.
        List<DBAccountHomeStreamTip> tips = JSON.parseArray(json.optString("resultBodyObject"), DBAccountHomeStreamTip.class);
        // A null parse becomes a new empty list, and any other result is copied into an ArrayList,
        // so the listener always receives a non-null list.
        return tips == null ? new ArrayList<DBAccountHomeStreamTip>() : new ArrayList<>(tips);
    }
}
