/*
 * Running the task finishes the gallery browser activity it was created with; it keeps a reference
 * to that activity until then.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

class FinishActivityTask implements Runnable {

    final CloudGalleryBrowserActivity activity;

    FinishActivityTask(CloudGalleryBrowserActivity slideshow) {
        activity = slideshow;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
