/*
 * Declares starting location updates, one fix or continuous, and stopping them.
 */
package com.mibetro.midrive.app.map;

import com.mibetro.midrive.app.map.listener.OnLocationChangListener;

public interface ILocationManager {

    void queryLocation(OnLocationChangListener listener, boolean once);

    void stop();
}
