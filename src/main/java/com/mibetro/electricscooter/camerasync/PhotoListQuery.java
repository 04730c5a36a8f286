/*
 * Fetches the device's photo list over GET and turns the "photoList" array into ElstPhoto objects.
 * Only available photos are kept, newest first. The base handler checks the status before
 * parseResponse is called.
 */
package com.mibetro.electricscooter.camerasync;

import android.net.Uri;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.ElstPhoto;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PhotoListQuery extends BaseResponseHandler<List<ElstPhoto>> {

    public PhotoListQuery(BaseDeviceActivity activity, ResponseListener<List<ElstPhoto>> listener) {
        super(activity, listener);
    }

    public void requestPhotoList(String userName) {
        String requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/v1/cardvr/photolist?userName=" + Uri.encode(userName);
        // Sets a Volley policy of a 10000 ms timeout, up to 3 retries and a backoff multiplier of
        // 1.
        getService().getWithRetry(requestUrl, this, false, false, new DefaultRetryPolicy(10000, 3, 1f));
    }

    @Override
    public List<ElstPhoto> parseResponse(JSONObject data) {
        String photoListStr = data.optString("photoList");
        List<ElstPhoto> parsed = JSON.parseArray(photoListStr, ElstPhoto.class);
        // The result is copied into a mutable list so removal and sorting work, and a null parse
        // result becomes an empty list.
        List<ElstPhoto> photoList = parsed == null ? new ArrayList<ElstPhoto>() : new ArrayList<>(parsed);
        Iterator<ElstPhoto> iterator = photoList.iterator();
        while (iterator.hasNext()) {
            ElstPhoto photo = iterator.next();
            if (!photo.isAvailable()) {
                iterator.remove();
            }
        }
        // Photos are ordered by date, then time, both descending. Each value is parsed as an int,
        // and a missing or unparsable one counts as 0, which sorts it after any positive value.
        // Dates 5 and 7, for example, give 7 − 5 = 2, so the photo dated 7 comes first.
        Collections.sort(photoList, new Comparator<ElstPhoto>() {
            @Override
            public int compare(ElstPhoto lhs, ElstPhoto rhs) {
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
        return photoList;
    }
}
