/*
 * Fetches one of three video lists from the card recorder host: normal, keypoint or protected,
 * chosen by the int type passed to query. The type is kept in mType so that parseResult, called
 * later with the response, reads the matching list field. Unavailable videos are dropped and the
 * rest are sorted newest first. When the field is missing or empty, the handler receives null
 * rather than an empty list.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.CardvrVideo;
import com.mibetro.midrive.app.constants.Constants;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ApiCardvrVideoList extends BaseDeviceHttpInterator<List<CardvrVideo>> {

    /**
     * Written by query and read by parseResult, so it must still hold the type of the request
     * whose response is being parsed.
     */
    private int mType;

    public ApiCardvrVideoList(Context context, ResponseHandler<List<CardvrVideo>> handler) {
        super(context, handler);
    }

    // type 1: keypoint videos, type 2: protected videos, otherwise: normal videos
    public void query(String userName, int type) {
        mType = type;
        String url;
        if (type == 1) {
            url = Constants.CARDVR_HOST + "/v1/cardvr/keypoitvideolist?userName=" + Uri.encode(userName);
        } else if (type == 2) {
            url = Constants.CARDVR_HOST + "/v1/cardvr/protectvideolist?userName=" + Uri.encode(userName);
        } else {
            url = Constants.CARDVR_HOST + "/v1/cardvr/videolist?userName=" + Uri.encode(userName);
        }
        // Same retry policy as the other list calls: a 10 second timeout, three retries and no
        // backoff growth.
        getNetService().httpGet(url, this, false, false, new DefaultRetryPolicy(10000, 3, 1.0F));
    }

    @Override
    public List<CardvrVideo> parseResult(JSONObject response) {
        String array;
        if (mType == 1) {
            array = response.optString("keypointVideoList");
        } else if (mType == 2) {
            array = response.optString("protectVideoList");
        } else {
            array = response.optString("videoList");
        }
        List<CardvrVideo> res;
        // An absent or empty field yields null here, so handlers of this call must accept a null
        // list.
        if (TextUtils.isEmpty(array)) {
            res = null;
        } else {
            // The parsed list is copied into an ArrayList so that unavailable entries can be
            // removed through the iterator and the list can be sorted in place.
            res = new ArrayList<CardvrVideo>(JSONArray.parseArray(array, CardvrVideo.class));
            Iterator<CardvrVideo> it = res.iterator();
            while (it.hasNext()) {
                CardvrVideo tmp = it.next();
                if (!tmp.isAvailable()) {
                    it.remove();
                }
            }

            // newest first: by date, then by time
            Collections.sort(res, new Comparator<CardvrVideo>() {
                @Override
                public int compare(CardvrVideo lhs, CardvrVideo rhs) {
                    // Unparsable dates or times count as 0. With equal dates 3 and 3 and times 10
                    // and 12, the date step falls through and the method returns 12 - 10 = 2, so
                    // the time-12 video comes first.
                    int dl = 0;
                    int dr = 0;
                    try {
                        dl = Integer.parseInt(lhs.getDate());
                    } catch (Exception e) {
                    }
                    try {
                        dr = Integer.parseInt(rhs.getDate());
                    } catch (Exception e) {
                    }
                    if (dl != dr)
                        return dr - dl;
                    int tl = 0;
                    int tr = 0;
                    try {
                        tl = Integer.parseInt(lhs.getTime());
                    } catch (Exception e) {
                    }
                    try {
                        tr = Integer.parseInt(rhs.getTime());
                    } catch (Exception e) {
                    }
                    return tr - tl;
                }
            });
        }
        return res;
    }
}
