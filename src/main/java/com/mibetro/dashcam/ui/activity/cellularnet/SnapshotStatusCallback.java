/*
 * Bridges the capture trigger into the first stage of the snapshot chain; only the arrival of its
 * value matters, since the next stage ignores it.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.ObservableEmitter;

class SnapshotStatusCallback implements ResponseListener<Boolean> {

    final AbstractCellularMonitorFragment monitor;
    final ObservableEmitter emitter;

    SnapshotStatusCallback(AbstractCellularMonitorFragment monitor, ObservableEmitter emitter) {
        this.monitor = monitor;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(Boolean item) {
        emitter.onNext(item);
        emitter.onComplete();
    }

    @Override
    public void onError(int i, String s) {
        // Same error as the file-list callback, so both stages fail with one message.
        emitter.onError(new CustomException(1, monitor.getString(R.string.dc_snapshot_fail)));
    }
}
