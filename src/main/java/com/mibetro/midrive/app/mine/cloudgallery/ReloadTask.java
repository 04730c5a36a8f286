/*
 * Calls refresh on the given CloudGalleryListFragment each time it runs, so a reload can be handed
 * to anything that accepts a Runnable.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

class ReloadTask implements Runnable {
    final CloudGalleryListFragment owner;

    ReloadTask(CloudGalleryListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
