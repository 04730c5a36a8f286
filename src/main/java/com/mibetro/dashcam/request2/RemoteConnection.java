/*
 * Switches the remote-connection setting on or off, either alone or together with the fixed
 * address from getDefaultIp. Each sender builds its request through ApiRequests, and parseResponse
 * reports true for every reply whatever its body.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class RemoteConnection extends BaseRequestCallback<Boolean> {

    public RemoteConnection(Context context, ResponseListener<Boolean> responseListener) {
        super(context, responseListener);
    }

    public void sendDisabled() {
        execute(ApiRequests.setRemoteEnabled(context, false));
    }

    public void sendDisabledWithIp() {
        execute(ApiRequests.setRemoteEnabledWithIp(context, false, getDefaultIp()));
    }

    public void sendEnabled() {
        execute(ApiRequests.setRemoteEnabled(context, true));
    }

    public void sendEnabledWithIp() {
        execute(ApiRequests.setRemoteEnabledWithIp(context, true, getDefaultIp()));
    }

    @Override
    public Boolean parseResponse(String response) {
        return true;
    }

    /**
     * Public and static, so other code can read the same fixed address string without an instance.
     * The two WithIp senders pass it along.
     */
    public static String getDefaultIp() {
        return "192.168.1.15";
    }
}
