/*
 * Callback for point-of-interest queries that returns a name with a PoiEntity list, or an error
 * message and code.
 */
package com.mibetro.midrive.app.map.listener;

import com.mibetro.midrive.base.map.model.PoiEntity;

import java.util.List;

public interface PoiQueryListener {
    void onResponse(String name, List<PoiEntity> poiEntities);

    void onError(String msg, int code);
}
