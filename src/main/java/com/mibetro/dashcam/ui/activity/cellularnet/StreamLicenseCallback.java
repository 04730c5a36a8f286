/*
 * Adapts the stream-license request to the emitter used by queryStreamLicense, emitting the answer
 * once and then completing.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.ObservableEmitter;

class StreamLicenseCallback implements ResponseListener<Boolean> {

    final AbstractCellularMonitorFragment monitor;
    final ObservableEmitter emitter;

    StreamLicenseCallback(AbstractCellularMonitorFragment monitor, ObservableEmitter emitter) {
        this.monitor = monitor;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(Boolean state) {
        emitter.onNext(state);
        emitter.onComplete();
    }

    @Override
    public void onError(int errorCode, String msg) {
        // The error code and message are dropped; connect only needs to know that the chain failed
        // in order to show the retry panel.
        emitter.onError(new Exception("getStreamLicensed fail"));
    }
}
