/*
 * Posted runnable that clears the upgrade screen's spinner and shows its full-screen error state.
 */
package com.mibetro.midrive.app.upgrade;

class OtaErrorRunnable implements Runnable {

    final UpgradeActivity activity;

    OtaErrorRunnable(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideCircleProgress();
        activity.showError();
    }

}
