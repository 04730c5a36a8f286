/*
 * Receives TutkToken values from an RxJava stream and passes each non-null one to the stored
 * DashCamSnapshotView's openP2PMonitor, dropping nulls.
 */
package com.mibetro.dashcam.ui.view;

import com.mibetro.dashcam.model.TutkToken;

import io.reactivex.functions.Consumer;

class TutkTokenConsumer implements Consumer<TutkToken> {

    final DashCamSnapshotView snapshotView;

    TutkTokenConsumer(DashCamSnapshotView snapshotView) {
        this.snapshotView = snapshotView;
    }

    @Override
    public void accept(TutkToken token) throws Exception {
        if (token != null) {
            snapshotView.openP2PMonitor(token);
        }
    }
}
