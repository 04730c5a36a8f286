/*
 * Asks the device for file counts, for one folder via send or overall via query, and parses the
 * JSON array reply into a list of HisiFileCount.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiFileCount;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class FileCountRequest extends BaseRequestCallback<List<HisiFileCount>> {

    public FileCountRequest(Context context, ResponseListener<List<HisiFileCount>> callback) {
        super(context, callback);
    }

    public void send(String folder) {
        execute(ApiRequests.getFolderFileCount(context, folder));
    }

    public void query() {
        execute(ApiRequests.getFileCount(context));
    }

    @Override
    public List<HisiFileCount> parseResponse(String data) {
        // An empty or null body yields null, not an empty list.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Copies the fastjson result into a new ArrayList before handing it to the listener.
        return new ArrayList<>(JSON.parseArray(data, HisiFileCount.class));
    }
}
