package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (no place data here): every type-ahead request answers an
 * empty list, on the main thread.
 */
public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener l = listener;
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetInputtips(new ArrayList<Tip>(), SearchCallbacks.CODE_OK);
                }
            }
        });
    }
}
