/*
 * Asks the getConfFileUrl endpoint for a configuration file URL and returns the raw
 * resultBodyObject string. The body depends on login state: with a user token it is a
 * TokenRequestBody carrying the channel. Without a token it is a bare JSON object holding only the
 * channel, so the call can be made before or after login.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfFileUrlRequest extends ApiResponseListener<String> {

    public ConfFileUrlRequest(Context context, ResponseListener<String> callback) {
        super(context, callback);
    }

    public void fetchConfFileUrl() {
        String body;
        // The token is checked on every call, so logging in or out between calls changes which
        // body shape is sent.
        if(LoginManager.getInstance().getUserToken()!=null){
            TokenRequestBody b = new TokenRequestBody(context);
            b.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
            body = b.toString();
        }else{
            JSONObject j = new JSONObject();
            try {
                j.put("channel" ,MiDrive.getInstanceFrom(context).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body = j.toString();
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getConfFileUrl",
                        body,
                        this);
    }

    @Override
    public String parse(JSONObject result) {
        // Returns an empty string, not null, when the key is absent, because optString defaults to
        // "".
        return result.optString("resultBodyObject");
    }

}
