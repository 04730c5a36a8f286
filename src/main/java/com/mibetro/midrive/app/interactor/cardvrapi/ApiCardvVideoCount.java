/*
 * Asks the card recorder host how many normal, keypoint and protected videos a user has. The base
 * class first checks the response status, and the three counts then reach the response handler
 * together in one holder object.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.content.Context;
import android.net.Uri;

import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.constants.Constants;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public class ApiCardvVideoCount extends BaseDeviceHttpInterator<ApiCardvVideoCount.VideoCount> {

    public static class VideoCount {
        public int normal;
        public int point;
        public int urgent;
    }

    public ApiCardvVideoCount(Context context, ResponseHandler<VideoCount> handler) {
        super(context, handler);
    }

    public void query(String userName) {
        String url = Constants.CARDVR_HOST + "/update/videoListNumber?userName=" + Uri.encode(userName);
        // Volley retry policy: a 10 second timeout per try, up to three retries, and a backoff
        // multiplier of 1.0, so the timeout does not grow between tries.
        getNetService().httpGet(url, this, false, false, new DefaultRetryPolicy(10000, 3, 1.0F));
    }

    @Override
    public VideoCount parseResult(JSONObject response) {
        VideoCount videoCount = new VideoCount();
        // optInt gives 0 for a missing or non-numeric field, so an absent count reads as zero
        // instead of failing the parse.
        videoCount.normal = response.optInt("normalVideosNumber");
        videoCount.point = response.optInt("keypointVideosNumber");
        videoCount.urgent = response.optInt("protectVideosNumber");
        return videoCount;
    }
}
