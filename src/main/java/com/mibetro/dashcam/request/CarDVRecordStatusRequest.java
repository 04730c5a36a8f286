/*
 * Asks the camera for its recording status and mode, and turns the plain-text reply into a
 * CarDVRecordStatus. fetch sends the GET through the shared request queue, and parseResponse reads
 * the reply body.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class CarDVRecordStatusRequest extends BaseRequest<CarDVRecordStatus> {

    public CarDVRecordStatusRequest(Context context, ResponseListener<CarDVRecordStatus> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        URL url = CameraUrls.getCarDVRecordStatusUrl(context);
        // A null URL is sent as an empty string instead of skipping the request.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public CarDVRecordStatus parseResponse(String responseString) {
        if (!TextUtils.isEmpty(responseString) && responseString.startsWith("0\nOK\n")) {
            CarDVRecordStatus status = new CarDVRecordStatus();
            String key = "Camera.Preview.MJPEG.status.record=";
            // Takes the text after the first match of the key, up to the next line separator; if
            // the key is absent, index 1 throws out of parseResponse.
            status.setStatus(responseString.split(key)[1].split(System.getProperty("line.separator"))[0]);
            key = "Camera.Preview.MJPEG.status.mode=";
            status.setMode(responseString.split(key)[1].split(System.getProperty("line.separator"))[0]);
            return status;
        }
        return null;
    }
}
