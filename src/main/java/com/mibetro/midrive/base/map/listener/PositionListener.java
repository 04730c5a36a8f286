/*
 * Receives a MapOptions; GeocodeManager reports both of its lookups through it.
 */
package com.mibetro.midrive.base.map.listener;

import com.mibetro.midrive.base.map.model.MapOptions;

public interface PositionListener {

    void onLocationChanged(MapOptions options);
}
