/*
 * Requests the device attributes, parses a non-empty JSON reply into HisiDeviceAttr, and stores
 * its gpsdataversion as an integer preference before returning the parsed object; an empty reply
 * or a null parse result returns null and stores nothing.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.PreferenceUtils;

public class HisiDeviceAttrTask extends BaseRequestCallback<HisiDeviceAttr> {
    public HisiDeviceAttrTask(Context context, ResponseListener<HisiDeviceAttr> listener) {
        super(context, listener);
    }

    public void requestDeviceAttr() {
        execute(ApiRequests.buildDeviceAttrRequest(context));
    }

    @Override
    public HisiDeviceAttr parseResponse(String response) {
        HisiDeviceAttr hisiDeviceAttr = TextUtils.isEmpty(response) ? null : JSON.parseObject(response, HisiDeviceAttr.class);
        if (hisiDeviceAttr == null) {
            return null;
        }
        String gpsdataversion = hisiDeviceAttr.getGpsdataversion();
        // Writing 0 first means a reply without gpsdataversion clears any earlier stored value,
        // while a present value overwrites it; for example "3" stores 3. A non-numeric value makes
        // Integer.parseInt throw after the 0 is written.
        PreferenceUtils.putPreference(context, "com.mibetro.dashcam.wheelPath.upgrade", 0);
        if (!TextUtils.isEmpty(gpsdataversion)) {
            PreferenceUtils.putPreference(context, "com.mibetro.dashcam.wheelPath.upgrade", Integer.parseInt(gpsdataversion));
        }
        return hisiDeviceAttr;
    }
}
