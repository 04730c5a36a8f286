/*
 * Requests the device's count of each video and photo category and copies the numbers into a
 * Counts holder for the listener. The base status check runs first, so parseResponse only sees
 * replies whose code is 0.
 */
package com.mibetro.electricscooter.camerasync;

import android.net.Uri;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public class VideoCountQuery extends BaseResponseHandler<VideoCountQuery.Counts> {

    public VideoCountQuery(BaseDeviceActivity activity, ResponseListener<Counts> listener) {
        super(activity, listener);
    }

    public void requestVideoCount(String userName) {
        String requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/update/videoListNumber?userName=" + Uri.encode(userName);
        getService().getWithRetry(requestUrl, this, false, false, new DefaultRetryPolicy(10000, 3, 1f));
    }

    @Override
    public Counts parseResponse(JSONObject data) {
        Counts counts = new Counts();
        // optInt yields -1 when a key is missing or cannot be read as a number, so -1 marks an
        // unknown count rather than zero.
        counts.normalVideos = data.optInt("normalVideosNumber", -1);
        counts.keypointVideos = data.optInt("keypointVideosNumber", -1);
        counts.protectVideos = data.optInt("protectVideosNumber", -1);
        counts.backVideos = data.optInt("backVideosNumber", -1);
        counts.monitorVideos = data.optInt("monitorVideosNumber", -1);
        counts.normalPhotos = data.optInt("normalPhotosNumber", -1);
        return counts;
    }

    /**
     * This is a plain value holder filled only by parseResponse; a field that parseResponse does
     * not set stays at its int default of 0.
     */
    public static class Counts {
        public int normalVideos;
        public int keypointVideos;
        public int protectVideos;
        public int backVideos;
        public int monitorVideos;
        public int normalPhotos;
    }
}
