/*
 * Applies a value through the camera's success-check URL and reports whether the reply's status
 * field reads Success.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SuccessCheckRequest extends BaseRequest<Boolean> {
    public SuccessCheckRequest(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void applyAndCheck(String value) {
        URL url = CameraUrls.successCheckUrl(context, value);
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String originResponse) {
        if (originResponse != null && originResponse.startsWith("0\nOK\n")) {
            try {
                // Needs both the "0\nOK\n" prefix and a STATUS_KEY= field whose text up to the
                // line separator is "Success" in any letter case, such as "SUCCESS"; a missing key
                // throws inside the try and ends as false.
                return "Success".equalsIgnoreCase(originResponse.split(CameraUrls.STATUS_KEY + "=")[1].split(System.getProperty("line.separator"))[0]);
            }catch(Exception ignored){
            }
        }
        return false;
    }
}
