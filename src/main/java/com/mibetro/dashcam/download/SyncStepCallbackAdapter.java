/*
 * Hands both results of a sync-status request to the owner's release(), so the sync is torn down
 * whether or not the request succeeds.
 */
package com.mibetro.dashcam.download;

class SyncStepCallbackAdapter implements WheelPathSync.SyncStepCallback {
    final WheelPathSync owner;

    SyncStepCallbackAdapter(WheelPathSync owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.release();
    }

    @Override
    public void onFailure() {
        owner.release();
    }
}
