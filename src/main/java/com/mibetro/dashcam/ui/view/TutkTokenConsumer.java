package com.mibetro.dashcam.ui.view;

import com.mibetro.dashcam.model.TutkToken;

import d.a.x0.Consumer;

/**
 * Passes a received token on to the snapshot view. A null token is ignored.
 */
class TutkTokenConsumer implements Consumer<TutkToken> {

    final DashCamSnapshotView snapshotView;

    TutkTokenConsumer(DashCamSnapshotView snapshotView) {
        this.snapshotView = snapshotView;
    }

    @Override
    public void accept(TutkToken token) throws Exception {
        if (token != null) {
            snapshotView.applyTutkToken(token);
        }
    }
}
