/*
 * Requests the device's GPS file list and wraps the parsed HisiGpsFileNode array in a
 * HisiGpsFileNodeList.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

public class GpsFileListRequest extends BaseRequestCallback<HisiGpsFileNodeList> {

    public GpsFileListRequest(Context context, ResponseListener<HisiGpsFileNodeList> responseListener) {
        super(context, responseListener);
    }

    public void query() {
        execute(ApiRequests.getGpsFileList(context));
    }

    @Override
    public HisiGpsFileNodeList parseResponse(String data) {
        // Only an empty or null body returns null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        List<HisiGpsFileNode> info = JSON.parseArray(data, HisiGpsFileNode.class);
        HisiGpsFileNodeList list = new HisiGpsFileNodeList();
        // When fastjson yields no list, the wrapper is still returned without calling setList, so
        // the listener gets an object rather than null for any non-empty body.
        if (info != null) {
            list.setList(info);
        }
        return list;
    }
}
