package com.mibetro.dashcam.request;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ParkingWireQueryRequest extends BaseRequest<String> {

    public ParkingWireQueryRequest(Context context, ResponseListener<String> responseListener) {
        super(context, responseListener);
    }

    public void queryValue() {
        URL url = CameraUrls.getParkingWireUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        getRequestQueue().getWithCache(urlToCall, this, false, false, false);
    }

    @Override
    public String parseResponse(String originResponse) {
        if (originResponse != null && originResponse.startsWith("0\nOK\n")) {
            try {
                // Returns the text after the first PARKING_WIRE_KEY followed by "=", up to the line
                // separator; "key=abc\n" gives "abc". A missing key throws here and yields null.
                return originResponse.split(CameraUrls.PARKING_WIRE_KEY + "=")[1].split(System.getProperty("line.separator"))[0];
            }catch(Exception e){
                return null;
            }
        }
        return null;
    }
}
