/*
 * Fetches one category of recorded videos from the device and returns the available ones sorted
 * newest first. requestVideos records the category, and parseResponse reads it back to pick the
 * matching JSON key. The category stored when the reply arrives therefore decides which key is
 * parsed. Two overlapping requests of different types on one instance would share that field.
 */
package com.mibetro.electricscooter.camerasync;

import android.net.Uri;
import com.mibetro.electricscooter.util.ScooterUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.ElstVideo;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VideoListQuery extends BaseResponseHandler<List<ElstVideo>> {

    public VideoListQuery(BaseDeviceActivity activity, ResponseListener<List<ElstVideo>> listener) {
        super(activity, listener);
    }

    /**
     * Set by requestVideos and read by parseResponse, this value must match the request whose
     * reply is being parsed.
     */
    private int videoType;

    public void requestVideos(String userName, int type) {
        videoType = type;
        String requestUrl;
        // Types 1 to 4 each pick their own list endpoint. Any other value, including 0 or a
        // negative number, falls back to the general video list.
        if (type == 1) {
            requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/v1/cardvr/keypoitvideolist?userName=" + Uri.encode(userName);
        } else if (type == 2) {
            requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/v1/cardvr/protectvideolist?userName=" + Uri.encode(userName);
        } else if (type == 3) {
            requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/v1/cardvr/backvideolist?userName=" + Uri.encode(userName);
        } else if (type == 4) {
            requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/v1/cardvr/monitorvideolist?userName=" + Uri.encode(userName);
        } else {
            requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/v1/cardvr/videolist?userName=" + Uri.encode(userName);
        }
        // Uses the same retry policy as the other queries: a 10000 ms timeout, up to 3 retries and
        // a backoff multiplier of 1.
        getService().getWithRetry(requestUrl, this, false, false, new DefaultRetryPolicy(10000, 3, 1f));
    }

    @Override
    public List<ElstVideo> parseResponse(JSONObject data) {
        String videoListStr;
        // The key choice mirrors the endpoint choice: each of types 1 to 4 reads its own array
        // key, and any other type reads "videoList".
        if (videoType == 1) {
            videoListStr = data.optString("keypointVideoList");
        } else if (videoType == 2) {
            videoListStr = data.optString("protectVideoList");
        } else if (videoType == 3) {
            videoListStr = data.optString("backVideoList");
        } else if (videoType == 4) {
            videoListStr = data.optString("monitorVideoList");
        } else {
            videoListStr = data.optString("videoList");
        }
        // A missing or empty array string yields null rather than an empty list, so the listener
        // must handle null.
        if (TextUtils.isEmpty(videoListStr)) {
            return null;
        }
        // The result is copied into an ArrayList so unavailable entries can be removed in place.
        List<ElstVideo> videoList = new ArrayList<>(JSON.parseArray(videoListStr, ElstVideo.class));
        Iterator<ElstVideo> iterator = videoList.iterator();
        while (iterator.hasNext()) {
            ElstVideo video = iterator.next();
            if (!video.isAvailable()) {
                iterator.remove();
            }
        }
        // The order matches the photo list: date descending, then time descending, each parsed as
        // an int with unreadable values treated as 0. Times 5 and 9 on the same date, for example,
        // give 9 − 5 = 4, so the later time comes first.
        Collections.sort(videoList, new Comparator<ElstVideo>() {
            @Override
            public int compare(ElstVideo lhs, ElstVideo rhs) {
                int lDate = 0;
                int rDate = 0;
                try {
                    lDate = Integer.parseInt(lhs.getDate());
                } catch (Exception e) {
                }
                try {
                    rDate = Integer.parseInt(rhs.getDate());
                } catch (Exception e) {
                }

                if (lDate != rDate) {
                    return rDate - lDate;
                }

                int lTime = 0;
                int rTime = 0;
                try {
                    lTime = Integer.parseInt(lhs.getTime());
                } catch (Exception e) {
                }
                try {
                    rTime = Integer.parseInt(rhs.getTime());
                } catch (Exception e) {
                }
                return rTime - lTime;
            }
        });
        return videoList;
    }

}
