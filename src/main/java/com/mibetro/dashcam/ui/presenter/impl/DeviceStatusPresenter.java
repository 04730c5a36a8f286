/*
 * Sends SD-card requests to the camera and turns each answer into a call on a dialog callback.
 * Each method sends one request through sendDefaultRequest and returns at once, and the result
 * arrives later in its ResponseListener. Network errors take the same failure or retry path as a
 * negative answer, so the dialog never sees the error code or message. The only state held is the
 * Context handed to every request.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.request.SdFormatStatusRequest;
import com.mibetro.dashcam.request.SdStatusRequest;
import com.mibetro.dashcam.request.FormatSdRequest;
import com.mibetro.dashcam.ui.contract.ViewListenerRegistry;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DeviceStatusPresenter implements ViewListenerRegistry {
    private Context context;

    public DeviceStatusPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void addOnStateListener(final SdStatusDialog.FormatCallback callback) {
        // Starts a format. A true reply is reported as onFormatRetry, not as success, so the
        // caller goes on to poll format status. False, or any error, ends in onFormatFail.
        new FormatSdRequest(context, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean aBoolean) {
                    if (aBoolean) {
                        callback.onFormatRetry();
                    } else {
                        callback.onFormatFail();
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    callback.onFormatFail();
                }
            })
            .sendDefaultRequest();
    }

    @Override
    public void addOnItemListener(final SdStatusDialog.FormatRetryCallback callback) {
        // Polls format progress. "READY" maps to success and "ERROR" to failure. Any other string,
        // null included, maps to onFormatRetry, so the caller can ask again.
        new SdFormatStatusRequest(context, new ResponseListener<String>() {
                @Override
                public void onResponse(String s) {
                    if ("READY".equals(s)) {
                        callback.onFormatSuccess();
                    } else if ("ERROR".equals(s)) {
                        callback.onFormatFail();
                    } else {
                        callback.onFormatRetry();
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    callback.onFormatFail();
                }
            })
            .sendDefaultRequest();

    }

    @Override
    public void addOnModeListener(final SdStatusDialog.StatusCallback callback) {
        // Reads SD status. "Optimizing" and any error ask the caller to retry. Every other string,
        // null included, is converted by DashCamUtils.getSdStatus and passed to onStatus.
        new SdStatusRequest(context, new ResponseListener<String>() {
            @Override
            public void onResponse(String s) {
                //Optimizing
                if (!"Optimizing".equals(s)) {
                    callback.onStatus(DashCamUtils.getSdStatus(s));
                } else {
                    callback.onRetry();
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.onRetry();
            }

        }).sendDefaultRequest();
    }

}
