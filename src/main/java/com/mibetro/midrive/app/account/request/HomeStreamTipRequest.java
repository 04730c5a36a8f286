/*
 * Loads the home page tip stream from generateHomepageStream in pages of PAGE_SIZE. fetchStream
 * asks for the first page, and fetchStreamAfter also sends lastTipId as a cursor. parse always
 * returns a new mutable list, which is empty when the reply has no array, so callers can append
 * pages without null checks.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeStreamTipRequest extends ApiResponseListener<List<DBAccountHomeStreamTip>> {

    /**
     * Twenty tips per request, sent as the string "20" in count.
     */
    public static final int PAGE_SIZE = 20;

    public HomeStreamTipRequest(Context context, ResponseListener<List<DBAccountHomeStreamTip>> callback) {
        super(context, callback);
    }

    public void fetchStreamAfter(long lastTipId) {
        TokenRequestBody body = new TokenRequestBody(context);
        // Both values go into the body as strings, unlike the numeric parameters the other
        // requests in this package send.
        body.addParam("lastTipId", String.valueOf(lastTipId));
        body.addParam("count", String.valueOf(PAGE_SIZE));
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/homepageApi/generateHomepageStream",
                        body.toString(),
                        this);
    }

    public void fetchStream() {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("count", String.valueOf(PAGE_SIZE));
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/homepageApi/generateHomepageStream",
                        body.toString(),
                        this);
    }

    @Override
    public List<DBAccountHomeStreamTip> parse(JSONObject result) {
        List<DBAccountHomeStreamTip> parsed = JSON.parseArray(result.optString("resultBodyObject"), DBAccountHomeStreamTip.class);
        // Copying into a new ArrayList gives the caller a list it may modify, and a null fastjson
        // result becomes an empty list instead.
        List<DBAccountHomeStreamTip> list = parsed != null ? new ArrayList<>(parsed) : new ArrayList<DBAccountHomeStreamTip>();
        return list;
    }

}
