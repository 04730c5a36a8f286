/*
 * Fetches a user's photo list from the card recorder host and turns the "photoList" field of a
 * successful response into CardvrPhoto objects. Photos that report themselves unavailable are
 * dropped, and the rest are ordered newest first. The base class calls parseResult only after its
 * status check passes, and the list returned here goes to the response handler.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.CardvrPhoto;
import com.mibetro.midrive.app.constants.Constants;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ApiCardvrPhotoList extends BaseDeviceHttpInterator<List<CardvrPhoto>> {

    public ApiCardvrPhotoList(Context context, ResponseHandler<List<CardvrPhoto>> handler) {
        super(context, handler);
    }

    public void query(String userName) {
        String url = Constants.CARDVR_HOST + "/v1/cardvr/photolist?userName=" + Uri.encode(userName);
        getNetService().httpGet(url, this, false, false, new DefaultRetryPolicy(10000, 3, 1.0F));
    }

    @Override
    public List<CardvrPhoto> parseResult(JSONObject response) {
        // optString returns an empty string when the key is absent, so a missing field takes the
        // early return below.
        String array = response.optString("photoList");
        // A missing or empty list means no photos; the parser would give null for it.
        if (TextUtils.isEmpty(array)) {
            return new ArrayList<CardvrPhoto>();
        }
        // The parsed list is copied into an ArrayList so that entries can be removed through the
        // iterator and the list can be sorted in place.
        List<CardvrPhoto> res = new ArrayList<CardvrPhoto>(JSONArray.parseArray(array, CardvrPhoto.class));
        Iterator<CardvrPhoto> it = res.iterator();
        while (it.hasNext()) {
            CardvrPhoto tmp = it.next();
            if(!tmp.isAvailable()){
                it.remove();
            }
        }
        // newest first: by date, then by time
        Collections.sort(res, new Comparator<CardvrPhoto>() {
            @Override
            public int compare(CardvrPhoto lhs, CardvrPhoto rhs) {
                // Dates are compared as integers first and times only on a tie. A value that fails
                // to parse counts as 0, so it sorts after any entry with a positive value.
                int dl = 0;
                int dr = 0;
                try{
                    dl = Integer.parseInt(lhs.getDate());
                }catch (Exception e){
                }
                try{
                    dr = Integer.parseInt(rhs.getDate());
                }catch (Exception e){
                }
                if(dl != dr)
                    return dr -dl;
                int tl = 0;
                int tr = 0;
                try{
                    tl = Integer.parseInt(lhs.getTime());
                }catch (Exception e){
                }
                try{
                    tr = Integer.parseInt(rhs.getTime());
                }catch (Exception e){
                }
                return tr - tl;
            }
        });
        return res;
    }
}
