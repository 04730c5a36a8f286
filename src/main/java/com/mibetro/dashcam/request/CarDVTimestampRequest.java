/*
 * Asks the camera for its clock and builds a CarDVTimestamp from the reply. fetch issues the GET
 * through the request queue, and parseResponse pulls six fields from the plain-text body. All six
 * must be present, or parsing throws before any setter runs.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class CarDVTimestampRequest extends BaseRequest<CarDVTimestamp> {

    public CarDVTimestampRequest(Context context, ResponseListener<CarDVTimestamp> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        URL url = CameraUrls.getCarDVTimestampUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public CarDVTimestamp parseResponse(String responseString) {
        // Replies that are null, empty or lack the leading "0\nOK\n" status lines give null.
        if (!TextUtils.isEmpty(responseString) && responseString.startsWith("0\nOK\n")) {
            CarDVTimestamp timestamp = new CarDVTimestamp();
            // split reads the key as a regular expression, so its dots match any character. Each
            // value is the text after the key up to the next line separator, kept as a string with
            // no numeric check.
            String key = "Camera.Preview.MJPEG.TimeStamp.year=";
            String year = responseString.split(key)[1].split(System.getProperty("line.separator"))[0];
            key = "Camera.Preview.MJPEG.TimeStamp.month=";
            String month = responseString.split(key)[1].split(System.getProperty("line.separator"))[0];
            key = "Camera.Preview.MJPEG.TimeStamp.day=";
            String day = responseString.split(key)[1].split(System.getProperty("line.separator"))[0];
            key = "Camera.Preview.MJPEG.TimeStamp.hour=";
            String hour = responseString.split(key)[1].split(System.getProperty("line.separator"))[0];
            key = "Camera.Preview.MJPEG.TimeStamp.minute=";
            String minute = responseString.split(key)[1].split(System.getProperty("line.separator"))[0];
            key = "Camera.Preview.MJPEG.TimeStamp.second=";
            String second = responseString.split(key)[1].split(System.getProperty("line.separator"))[0];

            // The setters run only after all six lookups have succeeded, so a partly filled
            // timestamp is never returned.
            timestamp.setYear(year);
            timestamp.setMonth(month);
            timestamp.setDay(day);
            timestamp.setHour(hour);
            timestamp.setMinute(minute);
            timestamp.setSecond(second);
            return timestamp;
        }
        return null;
    }
}
