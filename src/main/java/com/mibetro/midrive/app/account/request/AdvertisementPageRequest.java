/*
 * Asks the server for an advertisement page. fetchAdvertisementPage posts the last path segment of
 * a link URL, and parse returns the reply's resultBodyObject as text.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AdvertisementPageRequest extends ApiResponseListener<String> {

    public AdvertisementPageRequest(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }

    public void fetchAdvertisementPage(String linkUrl) {
        // Only the text after the final slash is sent. For "a/b/page7" the body is "page7". A link
        // with no slash is sent whole, since lastIndexOf gives -1 and substring then starts at 0.
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/" + "advertisementApi/goAdvertisementPageByclient",
                linkUrl.substring(linkUrl.lastIndexOf("/") + 1), this);
    }

    @Override
    public String parse(JSONObject json) {
        return json.optString("resultBodyObject");
    }
}
