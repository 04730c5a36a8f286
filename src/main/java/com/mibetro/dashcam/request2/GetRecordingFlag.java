/*
 * Fetches the recording flag and treats the whole raw reply body, not a JSON field, as the flag
 * value.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class GetRecordingFlag extends BaseRequestCallback<Boolean> {

    public GetRecordingFlag(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        execute(ApiRequests.getRecordingFlag(context));
    }

    @Override
    public Boolean parseResponse(String response) {
        // Only a body exactly equal to "1" gives true. "0", "", null and " 1" all give false.
        if (!TextUtils.isEmpty(response) && "1".equals(response)) {
            return true;
        }
        return false;
    }
}
