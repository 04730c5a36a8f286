package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (the served one only asks AMap's web service): type-ahead tips
 * from the stand-in's place data ({@link PlaceData}), the places of the query's city that hold
 * its keyword, names beginning with it first, on the main thread.
 */
public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (PlaceData place : PlaceData.matching(query.keyword, query.city)) {
            tips.add(new Tip(place.name, place.district, place.address, place.point));
        }
        final InputtipsListener l = listener;
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetInputtips(tips, SearchCallbacks.CODE_OK);
                }
            }
        });
    }
}
