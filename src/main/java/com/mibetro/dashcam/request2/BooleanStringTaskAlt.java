package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class BooleanStringTaskAlt extends BaseRequestCallback<Boolean> {
    public BooleanStringTaskAlt(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * Sends the alternate delete-item request. Any response is reported as true, whatever its
     * body.
     */
    public void deleteItemAlt(String fileName) {
        execute(ApiRequests.buildDeleteItemAltRequest(context, fileName));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }

}
