/*
 * No-argument update notice, held in DMapView.updateListener.
 */
package com.mibetro.midrive.base.map.listener;

public interface UpdateListener {
    void onUpdate();

}
