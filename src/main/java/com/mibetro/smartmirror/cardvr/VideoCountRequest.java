/*
 * Requests per-category counts of videos and photos for a named user and packs them into a
 * VideoCount value, which reaches the listener after the base class's status check.
 */
package com.mibetro.smartmirror.cardvr;

import android.net.Uri;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.constants.ApiPaths;

import org.json.JSONObject;

public class VideoCountRequest extends CardvrBaseRequest<VideoCountRequest.VideoCount> {

    /**
     * Plain holder of the counts; a field is -1 when the server omitted its key, which keeps a
     * missing count apart from a real 0.
     */
    public static class VideoCount{
        public int normalVideos;
        public int keypointVideos;
        public int backVideos;
        public int protectVideos;
        public int normalPhotos;
        public int monitorVideos;
    }

    public VideoCountRequest(BaseActivity activity, ResponseListener<VideoCount> listener) {
        super(activity, listener);
    }

    public void requestCount(String containerName){
        String url = ApiPaths.LOCAL_SERVER_URL + "/update/videoListNumber?userName=" + Uri.encode(containerName);
        // GET with a 10 s timeout, 3 retries and a backoff multiplier of 1; a non-zero status
        // skips parsing and ends in onError.
        getService().getWithRetry(url, this, false, false,
                new DefaultRetryPolicy(10 * 1000, 3, 1f));
    }

    @Override
    public VideoCount parseResponse(JSONObject jsonObject) {
        VideoCount videoCount = new VideoCount();
        videoCount.normalVideos = jsonObject.optInt("normalVideosNumber", -1);
        videoCount.keypointVideos = jsonObject.optInt("keypointVideosNumber", -1);
        videoCount.protectVideos = jsonObject.optInt("protectVideosNumber", -1);
        videoCount.backVideos = jsonObject.optInt("backVideosNumber", -1);
        videoCount.monitorVideos = jsonObject.optInt("monitorVideosNumber", -1);
        videoCount.normalPhotos = jsonObject.optInt("normalPhotosNumber", -1);
        return videoCount;
    }
}
