package com.mibetro.dashcam.request2;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * All six setters share one listener. The Boolean result does not say which setting was written.
 */
public class SetAdasConfigRequest extends BaseRequestCallback<Boolean> {

    public SetAdasConfigRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void sendAdasOn(String params) {
        execute(ApiRequests.setAdasOn(context, params));
    }

    public void sendEnvironmentLabel(String params) {
        execute(ApiRequests.setAdasEnvironmentLabel(context, params));
    }

    public void sendLaneDeparture(String params) {
        execute(ApiRequests.setAdasLaneDeparture(context, params));
    }

    public void sendLimberCrash(String params){
        execute(ApiRequests.setAdasLimberCrash(context, params));
    }

    public void sendLimberLaunch(String params){
        execute(ApiRequests.setAdasLimberLaunch(context, params));
    }

    public void sendPeopleCrash(String params){
        execute(ApiRequests.setAdasPeopleCrash(context, params));
    }

    @Override
    public Boolean parseResponse(String data) {
        // The body is ignored for every setter.
        return true;
    }
}
