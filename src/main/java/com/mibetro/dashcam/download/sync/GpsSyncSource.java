/*
 * A GPS sync source changes a device setting and lists the GPS file nodes in fetchGpsFileNodes,
 * then sends another setting in startSync.
 */
package com.mibetro.dashcam.download.sync;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;

import io.reactivex.functions.Action;

import java.util.List;

public interface GpsSyncSource {
    void startSync();
    void fetchGpsFileNodes(Consumer<List<HisiGpsFileNode>> consumer, Action callback);
}
