/*
 * Loads home hero adverts. fetchValidAdvertHomeHeroes sets the channel id on the body and adds the
 * channel type and group. parse builds one DBValidAdvertHomeHero per array entry by hand, reading
 * each field with optString and renaming redirUrl to the link URL.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidAdvertHomeHeroRequest extends ApiResponseListener<List<DBValidAdvertHomeHero>> {

    public ValidAdvertHomeHeroRequest(Context context, ResponseListener<List<DBValidAdvertHomeHero>> responseListener) {
        super(context, responseListener);
    }

    public void fetchValidAdvertHomeHeroes() {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        // The channel is set on the body explicitly before the type and module params are added.
        bodyer.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
        bodyer.addParam("type", MiDrive.getInstanceFrom(context).getChannelType());
        bodyer.addParam("module", MiDrive.getInstanceFrom(context).getChannelGroup());
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getValidAdvertHomeHero",
                bodyer.toString(), this);

    }

    @Override
    public List<DBValidAdvertHomeHero> parse(JSONObject json) {
        // Starts empty and is returned even when resultBodyObject is absent or not an array, so
        // the listener never gets null.
        List<DBValidAdvertHomeHero> dbValidAdvertHomeHeroes = new ArrayList<>();
        JSONArray advertHomeHeroArray = json.optJSONArray("resultBodyObject");
        if (advertHomeHeroArray != null && advertHomeHeroArray.length() > 0) {
            for (int i = 0; i < advertHomeHeroArray.length(); i++) {
                try {
                    // An entry that is not an object throws here and is skipped while the rest are
                    // still read, so [obj, 5, obj] gives two adverts.
                    JSONObject object = advertHomeHeroArray.getJSONObject(i);
                    DBValidAdvertHomeHero dbValidAdvertHomeHero = new DBValidAdvertHomeHero();
                    // The server's redirUrl becomes the link URL, and any missing field becomes an
                    // empty string through optString.
                    dbValidAdvertHomeHero.setLinkUrl(object.optString("redirUrl"));
                    dbValidAdvertHomeHero.setPicUrl(object.optString("picUrl"));
                    dbValidAdvertHomeHero.setTitle(object.optString("title"));
                    dbValidAdvertHomeHero.setAdvertisementId(object.optString("advertisementId"));

                    dbValidAdvertHomeHeroes.add(dbValidAdvertHomeHero);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        return dbValidAdvertHomeHeroes;
    }
}
