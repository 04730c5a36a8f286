/*
 * Uploads a batch of device history tracks in one post, or reports success at once when there is
 * nothing to send. Every track is filed under the device id of the first entry. Each history
 * becomes a JSON object holding its start timestamp and its raw bytes, written out as a JSON array
 * string.
 */
package com.mibetro.tirepressure.api;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.tirepressure.model.DBDeviceHistory;

public class UploadTrackBatchRequest extends ApiResponseListener<Boolean> {

    public UploadTrackBatchRequest(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void uploadTrackBatch(DBDeviceHistory... deviceHistories) {
        // With an empty array or a null first entry, no request is made and the callback gets true
        // synchronously.
        if (deviceHistories.length > 0 && deviceHistories[0] != null) {
            TokenRequestBody body = new TokenRequestBody(context);
            // The device ids of later entries are not checked; their tracks go out under this one
            // id.
            body.addParam("deviceId", deviceHistories[0].getDeviceId());
            body.addParam("eventType", 1);

            JSONArray trackList = new JSONArray();
            for (DBDeviceHistory deviceHistory : deviceHistories) {
                if (deviceHistory == null) {
                    // A null stops the loop rather than skipping the entry: for entries (a, b,
                    // null, c), only a and b are uploaded.
                    break;
                }
                JSONObject track = new JSONObject();
                track.put("startTs", deviceHistory.getStartTs());

                JSONArray contentArray = new JSONArray();
                if (deviceHistory.getData() != null && deviceHistory.getData().length > 0) {
                    for (byte b : deviceHistory.getData()) {
                        // Bytes are added as signed Java values, so data {1, 0xFF} becomes [1,-1].
                        contentArray.add(b);
                    }
                }
                // The array is stored as its text, so the server gets a string such as "[1,-1]";
                // null or empty data yields "[]".
                track.put("content", contentArray.toString());
                trackList.add(track);
            }
            body.addParam("trackList", trackList);

            getDefaultOptions().postBody(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch", body.toString(), this);
        } else {
            // nothing to upload
            callback.onResponse(true);
        }
    }

    @Override
    public Boolean parse(org.json.JSONObject resultObj) {
        return null;
    }
}
