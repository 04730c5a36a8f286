/*
 * Asks the camera for its RTSP channel setting and hands the listener the number from the
 * Camera.Preview.RTSP.av line, or null.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class RtspChannelRequest extends BaseRequest<Integer> {

    public RtspChannelRequest(Context context, ResponseListener<Integer> responseListener) {
        super(context, responseListener);
    }

    public void queryRtspChannel() {
        URL url = CameraUrls.rtspChannelUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public Integer parseResponse(String originResponse) {
        if (!TextUtils.isEmpty(originResponse) && originResponse.startsWith("0\nOK\n")) {
            try {
                // Takes the text after the first "Camera.Preview.RTSP.av=" up to the line
                // separator and parses it: "0\nOK\nCamera.Preview.RTSP.av=4\n" gives 4 with a "\n"
                // separator; a missing key or non-numeric text gives null.
                Integer value = Integer.valueOf(originResponse.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0]);
                return value;
            }catch(Exception e){
                return null;
            }
        }
        return null;
    }
}
