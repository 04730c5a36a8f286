/*
 * Requests the same valid home-hero adverts as AdvertHomeHeroListRequest, with the same channel
 * id, type and group parameters and the same endpoint, but maps each element onto
 * DBValidAdvertHomeHero. The request is posted with this object as listener, and the base class
 * hands the reply to parse.
 */
package com.mibetro.midrive.app.advert.homehero;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DbAdvertHomeHeroListRequest extends ApiResponseListener<List<DBValidAdvertHomeHero>> {
    public DbAdvertHomeHeroListRequest(Context context, ResponseListener<List<DBValidAdvertHomeHero>> callback) {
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
    public List<DBValidAdvertHomeHero> parse(JSONObject data) {
        // A null parse result becomes an empty list; otherwise the elements are copied into a new
        // ArrayList. Either way the callback never receives null.
        List<DBValidAdvertHomeHero> list = JSON.parseArray(data.optString("resultBodyObject"), DBValidAdvertHomeHero.class);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
