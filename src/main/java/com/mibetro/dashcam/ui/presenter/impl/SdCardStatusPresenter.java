/*
 * Connects SD-card dialog callbacks to camera requests. One method sends a StartRecordingRequest
 * and reports its Boolean reply as a format success or failure. Another fetches the SD state and
 * hands the dialog either a settled status or a retry. Each call builds a new request from the
 * stored context, and no other state is kept.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.request2.GetSdState;
import com.mibetro.dashcam.request2.StartRecordingRequest;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.dashcam.ui.contract.ViewListenerRegistry;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SdCardStatusPresenter implements ViewListenerRegistry {

    /**
     * Passed as the context to every request this class builds.
     */
    private Context context;

    public SdCardStatusPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void addOnStateListener(SdStatusDialog.FormatCallback callback) {
        // Only a true reply counts as success. A false reply and an error both call onFormatFail.
        new StartRecordingRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onError(int errorCode, String error) {
                callback.onFormatFail();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                if(aBoolean)  {
                    callback.onFormatSuccess();
                } else {
                    callback.onFormatFail();
                }
            }
        }).query();
    }

    @Override
    public void addOnItemListener(SdStatusDialog.FormatRetryCallback callback) {

    }

    @Override
    public void addOnModeListener(SdStatusDialog.StatusCallback callback) {
        // A settled status reaches onStatus; an error, a null result, CHECKING and UNKNOW all lead
        // to onRetry instead.
        new GetSdState(context, new ResponseListener<HisiSDState>() {

            @Override
            public void onError(int errorCode, String error) {
                callback.onRetry();
            }

            @Override
            public void onResponse(HisiSDState result) {
                if (result != null) {
                    // DashCamUtils.getSdStatus turns the raw state string into an SDSTATUS value,
                    // which is compared against the unsettled values below.
                    SDSTATUS status = DashCamUtils.getSdStatus(result.getSdstate());
                    if (SDSTATUS.CHECKING.equals(status) || SDSTATUS.UNKNOW.equals(status)) {
                        callback.onRetry();
                    } else {
                        callback.onStatus(status);
                    }
                } else {
                    callback.onRetry();
                }
            }
        }).fetch();

    }

}
