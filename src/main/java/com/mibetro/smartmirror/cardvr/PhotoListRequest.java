/*
 * Fetches the device's photo list for a named user over GET and turns it into the available
 * photos, sorted newest first. requestPhotos starts the call, and the base class routes a
 * successful body to parseResponse, whose result reaches the listener.
 */
package com.mibetro.smartmirror.cardvr;

import android.net.Uri;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.mibetro.smartmirror.model.CardvrPhoto;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.constants.ApiPaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PhotoListRequest extends CardvrBaseRequest<List<CardvrPhoto>> {

    public PhotoListRequest(BaseActivity activity, ResponseListener<List<CardvrPhoto>> listener) {
        super(activity, listener);
    }

    public void requestPhotos(String containerName) {
        // The user name is URL-encoded into the query; the call uses a 10 s timeout, 3 retries and
        // a backoff multiplier of 1.
        String url = ApiPaths.LOCAL_SERVER_URL + "/v1/cardvr/photolist?userName=" + Uri.encode(containerName);
        getService().getWithRetry(url, this, false, false,
                new DefaultRetryPolicy(10 * 1000, 3, 1f));
    }

    @Override
    public List<CardvrPhoto> parseResponse(JSONObject jsonObject) {
        String jsonResult = jsonObject.optString("photoList");
        // A missing photoList key gives an empty string from optString; a null parse result
        // becomes an empty list, so the listener gets a list rather than null.
        List<CardvrPhoto> parsed = JSON.parseArray(jsonResult, CardvrPhoto.class);
        List<CardvrPhoto> photos = parsed == null ? new ArrayList<CardvrPhoto>() : new ArrayList<>(parsed);
        Iterator<CardvrPhoto> iterator = photos.iterator();
        while (iterator.hasNext()) {
            CardvrPhoto item = iterator.next();
            // Entries that the model reports as not available are removed before sorting.
            if (!item.isAvailable()) {
                iterator.remove();
            }
        }
        // newest first: by date, then by time, both descending
        Collections.sort(photos, new Comparator<CardvrPhoto>() {
            @Override
            public int compare(CardvrPhoto o1, CardvrPhoto o2) {

                // Date and time strings are compared as integers, and a value that fails to parse
                // counts as 0, so it sorts after any positive value. Comparing a date-7 photo with
                // a date-5 one returns 5 - 7 = -2, so the date-7 photo comes first; equal dates
                // fall through to the same test on time.
                int date1 = 0;
                int date2 = 0;
                try {
                    date1 = Integer.parseInt(o1.getDate());
                } catch (Exception ignore) {
                }
                try {
                    date2 = Integer.parseInt(o2.getDate());
                } catch (Exception ignore) {
                }
                if (date1 != date2) {
                    return date2 - date1;
                }
                int time1 = 0;
                int time2 = 0;

                try {
                    time1 = Integer.parseInt(o1.getTime());
                } catch (Exception ignore) {
                }

                try {
                    time2 = Integer.parseInt(o2.getTime());
                } catch (Exception ignore) {
                }

                return time2 - time1;
            }
        });
        return photos;
    }
}
