/*
 * Runnable that calls waitForDeviceReady on the presenter with pageIndex + 1, so a task built with
 * index 2 passes 3.
 */
package com.mibetro.dashcam.ui.presenter.impl;

class NextPageLoadTask implements Runnable {
    final int pageIndex;
    final MainLoadPresenterImpl presenter;

    NextPageLoadTask(MainLoadPresenterImpl main, int pageIndex) {
        presenter = main;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        presenter.waitForDeviceReady(pageIndex + 1);
    }
}
