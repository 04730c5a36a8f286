/*
 * Fetches one category of recorded videos for a named user and returns the available ones sorted
 * newest first. requestVideos stores the category and picks the endpoint. parseResponse later uses
 * the same stored category to choose which list key to read, so each instance should handle one
 * category request at a time.
 */
package com.mibetro.smartmirror.cardvr;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.mibetro.smartmirror.model.CardvrVideo;
import com.mibetro.smartmirror.ui.activity.gallery.BaseDeviceActivity;
import com.mibetro.smartmirror.constants.ApiPaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VideoListRequest extends CardvrBaseRequest<List<CardvrVideo>> {

    /**
     * Category code shared by the request and parse steps: 1, 2, 3 and 4 pick the keypoint,
     * protect, back and monitor lists, and any other value picks the normal list.
     */
    private int videoType;


    public VideoListRequest(BaseDeviceActivity activity, ResponseListener<List<CardvrVideo>> listener) {
        super(activity, listener);
    }

    public void requestVideos(String containerName, int videoType) {
        this.videoType = videoType;
        String url;
        // Each category has its own endpoint; for example, videoType 3 queries backvideolist and
        // later reads the backVideoList key.
        if (videoType == 1) {
            url = ApiPaths.LOCAL_SERVER_URL + "/v1/cardvr/keypoitvideolist?userName=" + Uri.encode(containerName);
        } else if (videoType == 2) {
            url = ApiPaths.LOCAL_SERVER_URL + "/v1/cardvr/protectvideolist?userName=" + Uri.encode(containerName);
        } else if (videoType == 3) {
            url = ApiPaths.LOCAL_SERVER_URL + "/v1/cardvr/backvideolist?userName=" + Uri.encode(containerName);
        } else if (videoType == 4) {
            url = ApiPaths.LOCAL_SERVER_URL + "/v1/cardvr/monitorvideolist?userName=" + Uri.encode(containerName);
        } else {
            url = ApiPaths.LOCAL_SERVER_URL + "/v1/cardvr/videolist?userName=" + Uri.encode(containerName);
        }
        getService().getWithRetry(url, this, false, false,
                new DefaultRetryPolicy(10 * 1000, 3, 1f));
    }

    @Override
    public List<CardvrVideo> parseResponse(JSONObject jsonObject) {
        String jsonResult = "";
        if(videoType == 1){
            jsonResult = jsonObject.optString("keypointVideoList");
        }else if(videoType == 2){
            jsonResult = jsonObject.optString("protectVideoList");
        }else if(videoType == 3){
            jsonResult = jsonObject.optString("backVideoList");
        }else if(videoType == 4){
            jsonResult = jsonObject.optString("monitorVideoList");
        }else{
            jsonResult = jsonObject.optString("videoList");
        }
        // An absent or empty list key gives null rather than an empty list, and that null is
        // passed to the listener as a success.
        if(TextUtils.isEmpty(jsonResult)){
            return null;
        }
        List<CardvrVideo> videos = new ArrayList<>(JSON.parseArray(jsonResult, CardvrVideo.class));
        Iterator<CardvrVideo> iterator = videos.iterator();
        while(iterator.hasNext()){
            CardvrVideo item = iterator.next();
            // Unavailable entries are dropped before sorting.
            if(!item.isAvailable()){
                iterator.remove();
            }
        }
        // newest first: by date, then by time, both descending
        Collections.sort(videos, new Comparator<CardvrVideo>(){
            @Override
            public int compare(CardvrVideo o1, CardvrVideo o2) {

                // Dates and times compare as integers, larger first, and a value that is not a
                // number counts as 0, so it sorts after positive values. With equal dates,
                // comparing a time-3 video with a time-9 one returns 9 - 3 = 6, so the time-9
                // video comes first.
                int date1 = 0;
                int date2 = 0;
                try {
                     date1 = Integer.parseInt(o1.getDate());
                } catch (Exception ignore) {}
                try {
                     date2 = Integer.parseInt(o2.getDate());
                }catch (Exception ignore){}
                if(date1 != date2){
                    return date2 - date1;
                }
                int time1 = 0;
                int time2 = 0;
                try {
                     time1 = Integer.parseInt(o1.getTime());
                }catch (Exception ignore){}

                try {
                     time2 = Integer.parseInt(o2.getTime());
                }catch (Exception ignore) {}

                return time2 - time1;
            }
        });
        return videos;
    }
}
