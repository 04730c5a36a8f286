/*
 * Fetches the home-hero adverts valid for the app's channel and delivers them as a list of
 * AdvertHomeHero. fetchValidAdverts reads the channel id, type and group from the MiDrive instance
 * into a token body and posts it with this object as listener. The base class then passes the
 * reply to parse.
 */
package com.mibetro.midrive.app.advert.homehero;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvertHomeHeroListRequest extends ApiResponseListener<List<AdvertHomeHero>> {
    public AdvertHomeHeroListRequest(Context context, ResponseListener<List<AdvertHomeHero>> callback) {
        super(context, callback);
    }

    public void fetchValidAdverts(){
        TokenRequestBody body = new TokenRequestBody(context);
        body.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
        body.addParam("type",  MiDrive.getInstanceFrom(context).getChannelType());
        body.addParam("module", MiDrive.getInstanceFrom(context).getChannelGroup());

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/advertApi/getValidAdvertHomeHero",
                body.toString(), this);
    }

    @Override
    public List<AdvertHomeHero> parse(JSONObject data) {
        // The "resultBodyObject" string is parsed as an array. A null result becomes an empty
        // list, so the callback always gets a list, and any other result is copied into a fresh
        // ArrayList.
        List<AdvertHomeHero> list = JSON.parseArray(data.optString("resultBodyObject"), AdvertHomeHero.class);
        return list == null ? new ArrayList<AdvertHomeHero>() : new ArrayList<>(list);
    }
}
