/*
 * Fetches the device menu and maps the JSON reply onto HisiMenu with fastjson. fetch sends the
 * request and parseResponse builds the result.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * This API is used to get menu.
 */

public class GetMenu extends BaseRequestCallback<HisiMenu> {

    public GetMenu(Context context, ResponseListener<HisiMenu> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getMenu(context));
    }

    @Override
    public HisiMenu parseResponse(String response) {
        // A null or empty body yields null. Malformed JSON is not caught here and propagates out
        // of parseObject.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiMenu.class);
    }
}
