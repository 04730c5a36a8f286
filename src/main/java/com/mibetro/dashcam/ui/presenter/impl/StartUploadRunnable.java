/*
 * Posted by PickFileTask once a file is extracted; it starts that file's upload on the handler's
 * thread with retry count 0.
 */
package com.mibetro.dashcam.ui.presenter.impl;

class StartUploadRunnable implements Runnable {
    final PickFileTask task;

    StartUploadRunnable(PickFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.presenter.startUpload(0, task.presenter.selectedFile);
    }
}
