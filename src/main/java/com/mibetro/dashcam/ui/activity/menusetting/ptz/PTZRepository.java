/*
 * Wraps the device's PTZ requests behind one callback type. Each method builds a request on the
 * given activity, sends it, and maps the reply to ResultCallback.onSuccess or onFailure. A null
 * result fails with an empty message, and a request error fails with the request's own message.
 * PositionAdjustFragment uses queryAngle to read the starting angle, adjustAngle for each motor
 * step and saveValue to store the chosen angle.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.request2.GetPtzAngle;
import com.mibetro.dashcam.request2.PtzAngleRequest;
import com.mibetro.dashcam.request2.PtzAngleRequest2;
import com.mibetro.dashcam.request2.SetPairSetting;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class PTZRepository {

    private BaseActivity activity;

    public PTZRepository(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the angle through PtzAngleRequest.query; unlike queryAngle, it takes no position type.
     */
    public void getDefaultAngle(ResultCallback<PTZAngle> resultCallback) {
        new PtzAngleRequest(activity, new ResponseListener<PTZAngle>() {
            @Override
            public void onResponse(PTZAngle result) {
                if (result != null) {
                    resultCallback.onSuccess(result);
                } else {
                    resultCallback.onFailure("");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                resultCallback.onFailure(errorMsg);
            }
        }).query();
    }

    public void saveValue(int type, String angle, ResultCallback<Boolean> resultCallback) {
        // the boot position goes in the first argument, the stop position in the second
        String key = null;
        String value = null;
        // Example: BOOT_POSITION with angle "90" sends sendPair("90", null), while STOP_POSITION
        // with the same angle sends sendPair(null, "90").
        switch (type) {
            case PositionAdjustFragment.BOOT_POSITION:
                key = angle;
                break;
            case PositionAdjustFragment.STOP_POSITION:
                value = angle;
                break;
            // Any type other than the two constants returns here, so no request is sent and
            // resultCallback is never called.
            default:
                return;
        }

        new SetPairSetting(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // Only a true response counts as success, and callers treat onSuccess as saved.
                if (Boolean.TRUE.equals(result)) {
                    resultCallback.onSuccess(result);
                } else {
                    resultCallback.onFailure("");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                resultCallback.onFailure(errorMsg);
            }
        }).sendPair(key, value);
    }

    /**
     * type goes unchanged to GetPtzAngle.sendAngle; PositionAdjustFragment passes its
     * positionIndex, which is 0 or 1.
     */
    public void queryAngle(int type, ResultCallback<PTZAngle> resultCallback) {
        new GetPtzAngle(activity, new ResponseListener<PTZAngle>() {
            @Override
            public void onResponse(PTZAngle result) {
                if (result != null) {
                    resultCallback.onSuccess(result);
                } else {
                    resultCallback.onFailure("");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                resultCallback.onFailure(errorMsg);
            }
        }).sendAngle(type);
    }

    /**
     * motion and value go unchanged to sendPtzCommand; PositionAdjustFragment sends "0" or "1" for
     * each.
     */
    public void adjustAngle(String motion, String value, ResultCallback<PTZAngle> callback) {
        new PtzAngleRequest2(activity, new ResponseListener<PTZAngle>() {
            @Override
            public void onResponse(PTZAngle result) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        }).sendPtzCommand(motion, value);
    }

    /**
     * Each repository listener maps a response or an error to one of these two methods.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(String errorMessage);
    }
}
