/*
 * Declares a single no-argument refresh() operation that callers invoke to update content.
 */
package com.mibetro.dashcam.ui.contract;

public interface Refreshable {

    void refresh();
}
