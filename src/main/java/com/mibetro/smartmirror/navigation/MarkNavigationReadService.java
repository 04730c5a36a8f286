/*
 * Marks navigation entries as read by posting a token-carrying body with no added parameters.
 * parse ignores the reply and returns true.
 */
package com.mibetro.smartmirror.navigation;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class MarkNavigationReadService extends ApiResponseListener<Boolean> {

    public MarkNavigationReadService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void markAsRead() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/navigationApi/setWechattakemenReadSign",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(JSONObject json) {
        // The reply's content is not checked, so whatever reaches here counts as success.
        return true;
    }
}
