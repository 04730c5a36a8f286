/*
 * Callback that receives a changed location as a LocationEntity object.
 */
package com.mibetro.midrive.app.map.listener;

import com.mibetro.midrive.app.map.model.LocationEntity;

public interface OnLocationChangListener {
    void OnLocationChang(LocationEntity location);
}
