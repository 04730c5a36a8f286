/*
 * Pair of show and hide notifications, registered through MapView2.setControlListener.
 */
package com.mibetro.midrive.base.map.listener;

public interface ControlListener {
    void onShow();
    void onHide();
}
