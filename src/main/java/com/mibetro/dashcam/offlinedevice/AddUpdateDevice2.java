/*
 * Sends a device record to the server's add-or-update endpoint as signed JSON and turns the reply
 * into a DBDevice. addUpdateDevice fills an UpdateDeviceRequest with the current user's token, the
 * channel, a timestamp and a signature. It serializes the request with fastjson without localData
 * and posts it with this object as the response handler, whose parse maps the reply.
 */
package com.mibetro.dashcam.offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.UpdateDeviceRequest;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AddUpdateDevice2 extends ApiResponseListener<DBDevice> {

    public AddUpdateDevice2(Context context, ResponseListener<DBDevice> listener) {
        super(context, listener);
    }

    public void addUpdateDevice(DBDevice dbDevice) {
        // One shifted timestamp feeds both ts and the signature, so the two always match; e.g.
        // 1000 ms minus an offset of 200 gives ts "800".
        long time = System.currentTimeMillis() - TimeConstants.timeOffset;
        // Joined with no separator: device id "A1", user id "42" and bind time 7 give "A1427".
        String sigIn = dbDevice.getDeviceId() + BaseApplication.from(context).getCurrentUser().getUserID() + dbDevice.getBindTime();
        long channel = BaseApplication.from(context).getChannelId();
        UpdateDeviceRequest request = new UpdateDeviceRequest();
        request.setToken(BaseApplication.from(context).getCurrentUser().getToken());
        request.setDevice(dbDevice);
        request.setChannel(channel);
        request.setTs(String.valueOf(time));
        request.setSig(new MibetroKeyUtils().signWithSuffix(channel, time, sigIn));
        String uuid = null;
        // uuid is set only when the app reports the UUID-token feature; otherwise it stays unset
        // on the request.
        if (BaseApplication.from(context).isSupported("UUID-token")) {
            uuid = DeviceIdentityProvider.getInstance(context).getUuid();
            request.setUuid(uuid);
        }
        // local-only data is not sent to the server
        getDefaultOptions().postBody(configProvider.getServerAddress() + "/offlineDeviceApi/V2/addUpdateDevice",
                JSON.toJSONString(request, new PropertyFilter() {
                    @Override
                    public boolean apply(Object object, String name, Object value) {
                        // Returning false drops the property, and the match ignores case, so
                        // "LOCALDATA" is dropped too.
                        return !name.equalsIgnoreCase("localData");
                    }
                }),
                this);
    }

    @Override
    public DBDevice parse(JSONObject jsonObject) {
        // fastjson maps the resultBodyObject text onto DBDevice.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), DBDevice.class);
    }
}
