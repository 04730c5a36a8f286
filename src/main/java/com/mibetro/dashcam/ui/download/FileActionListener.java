/*
 * Hooks the batch handler uses to start each item and check readiness.
 */
package com.mibetro.dashcam.ui.download;

import com.mibetro.dashcam.model.MediaFileItem;

public interface FileActionListener {
    void onItemStarted(MediaFileItem item);
    boolean isDeviceReady();
    boolean isStorageReady();
}
