/*
 * Receives SimPluginDetail values from an RxJava stream and passes each non-null one to the stored
 * DashCamSnapshotView's bindSimPlugin, dropping nulls.
 */
package com.mibetro.dashcam.ui.view;

import com.mibetro.dashcam.model.SimPluginDetail;

import io.reactivex.functions.Consumer;

class SnapshotDetailConsumer implements Consumer<SimPluginDetail> {

    final DashCamSnapshotView snapshotView;

    SnapshotDetailConsumer(DashCamSnapshotView snapshotView) {
        this.snapshotView = snapshotView;
    }

    @Override
    public void accept(SimPluginDetail detail) throws Exception {
        if (detail != null) {
            snapshotView.bindSimPlugin(detail);
        }
    }
}
