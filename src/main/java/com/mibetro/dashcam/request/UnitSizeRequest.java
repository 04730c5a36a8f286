/*
 * Reads two integers from the camera at the given ip, the value under CameraUrls.KEY_SIZE and the
 * value under "unitsize", and returns them as a Pair with size first. Each value is parsed in its
 * own try block, so either can be null while the other is set. The Pair itself is null only when
 * the reply is null or lacks the "0\nOK\n" prefix.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.util.Pair;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.net.URL;

public class UnitSizeRequest extends BaseRequest<Pair<Integer, Integer>> {
    public UnitSizeRequest(Context context, ResponseListener<Pair<Integer, Integer>> listener) {
        super(context, listener);
    }

    public void sendRequest(String ip) {
        URL url = CameraUrls.getUnitSizeUrl(context, ip);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public Pair<Integer, Integer> parseResponse(String response) {
        if (response != null && response.startsWith("0\nOK\n")) {
            Integer size = null, unitsize = null;
            try {
                // A missing key, non-numeric text or a value outside int range leaves size null;
                // "...=2048\n" gives 2048.
                String str = response.split(CameraUrls.KEY_SIZE + "=")[1];
                str = str.split(System.getProperty("line.separator"))[0];
                AppLog.logDebug("WW", CameraUrls.KEY_SIZE + "= " + str);
                size = Integer.parseInt(str);
            } catch (Exception e) {
            }
            try {
                // The same extraction is done on the literal "unitsize=" key; a failure here
                // leaves unitsize null whether or not size was read.
                String str = response.split("unitsize=")[1];
                str = str.split(System.getProperty("line.separator"))[0];
                AppLog.logDebug("WW", "unitsize= " + str);
                unitsize = Integer.parseInt(str);
            } catch (Exception e) {
            }
            // The Pair may hold one or two null entries, so the listener must check each side.
            return new Pair<Integer, Integer>(size, unitsize);
        } else {
            return null;
        }
    }
}
