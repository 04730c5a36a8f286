/*
 * Receives the Bitmap produced by MapView2.takeSnapshot.
 */
package com.mibetro.midrive.base.map.listener;

import android.graphics.Bitmap;

public interface SnapshotListener {
    void onSnapshotReady(Bitmap bitmap);
}
