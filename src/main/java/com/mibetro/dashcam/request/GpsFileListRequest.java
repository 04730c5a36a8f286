/*
 * Fetches the list of GPS track files from the camera and reads the JSON reply into a
 * HisiGpsFileNodeList.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsFileListRequest extends BaseRequest<HisiGpsFileNodeList> {

    public GpsFileListRequest(Context context, ResponseListener<HisiGpsFileNodeList> listener) {
        super(context, listener);
    }

    public void sendRequest() {

        URL url = CameraUrls.gpsFileListUrl(context);
        // A missing URL is replaced by an empty string, which is still sent to the queue.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public HisiGpsFileNodeList parseResponse(String response) {

        // An empty body, or one that is not a JSON object, yields null, and the listener receives
        // that null as a response, not as an error.
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            JSONObject jResponse = new JSONObject(response);

            // The Result field is read as raw text and parsed by fastjson into nodes. When
            // parseArray gives null, the returned object keeps its list unset.
            String resultArray = jResponse.optString("Result", null);
            List<HisiGpsFileNode> gpsFileList = JSON.parseArray(resultArray, HisiGpsFileNode.class);
            HisiGpsFileNodeList gpsFileNodeList = new HisiGpsFileNodeList();
            if (gpsFileList != null) {
                gpsFileNodeList.setList(gpsFileList);
            }
            return gpsFileNodeList;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
