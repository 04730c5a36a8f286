package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * All six setters share one listener. The Boolean result does not say which setting was written.
 */
public class SetEdogConfigRequest extends BaseRequestCallback<Boolean> {

    public SetEdogConfigRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void sendMode(String params) {
        execute(ApiRequests.setEdogMode(context, params));
    }

    public void sendLevel(String params) {
        execute(ApiRequests.setEdogLevel(context, params));
    }

    public void sendSpeed(String params) {
        execute(ApiRequests.setEdogSpeed(context, params));
    }

    public void sendVolume(String params){
        execute(ApiRequests.setEdogVolume(context, params));
    }

    public void sendDelay(String params){
        execute(ApiRequests.setEdogDelay(context, params));
    }

    public void sendSensitivity(String params){
        execute(ApiRequests.setEdogSensitivity(context, params));
    }

    @Override
    public Boolean parseResponse(String data) {
        // The body is ignored for every setter.
        return true;
    }
}
