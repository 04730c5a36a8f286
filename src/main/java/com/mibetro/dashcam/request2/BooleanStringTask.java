package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class BooleanStringTask extends BaseRequestCallback<Boolean> {
    public BooleanStringTask(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    /**
     * Sends the delete-item request. Any response is reported as true, whatever its body.
     */
    public void deleteItem(String fileName) {
        execute(ApiRequests.buildDeleteItemRequest(context, fileName));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }

}
