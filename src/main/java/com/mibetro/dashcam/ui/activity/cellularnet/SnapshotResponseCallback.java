/*
 * Bridges the file-list request into the second stage of the snapshot Observable: a result is
 * emitted and then completed, and any failure becomes a CustomException.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.ObservableEmitter;

class SnapshotResponseCallback implements ResponseListener<HisiFileBrowserResult> {

    final AbstractCellularMonitorFragment monitor;
    final ObservableEmitter emitter;

    SnapshotResponseCallback(AbstractCellularMonitorFragment monitor, ObservableEmitter emitter) {
        this.monitor = monitor;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(HisiFileBrowserResult hisiFileBrowserResult) {
        emitter.onNext(hisiFileBrowserResult);
        emitter.onComplete();
    }

    @Override
    public void onError(int i, String s) {
        // The request's code and message are dropped; code 1 with the snapshot-fail text is what
        // SnapshotObserver shows.
        emitter.onError(new CustomException(1, monitor.getString(R.string.dc_snapshot_fail)));
    }
}
