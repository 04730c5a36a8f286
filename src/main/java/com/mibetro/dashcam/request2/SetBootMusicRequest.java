package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SetBootMusicRequest extends BaseRequestCallback<Boolean> {

    public SetBootMusicRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendValue(String value) {
        execute(ApiRequests.setBootMusic(context, value));
    }

    @Override
    public Boolean parseResponse(String response) {
        // The body is never read, so any response passed here, even an empty one, counts as
        // success.
        return true;
    }
}
