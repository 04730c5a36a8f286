/*
 * Starts location delivery to a PoiDetailListener, with the isOnce flag passed to the
 * implementation, and stop ends it.
 */
package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.PoiDetailListener;

public interface LocationManager2 {

    void startLocation(PoiDetailListener listener, boolean isOnce);

    void stop();
}
