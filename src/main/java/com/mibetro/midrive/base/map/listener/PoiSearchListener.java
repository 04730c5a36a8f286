/*
 * Search outcome callback: either an error code or a PoiEntity list, each paired with the query
 * string so the caller can match replies to requests.
 */
package com.mibetro.midrive.base.map.listener;

import com.mibetro.midrive.base.map.model.PoiEntity;

import java.util.List;

public interface PoiSearchListener {

    void onSearchError(String query, int errCode);

    void onSearchResult(String query, List<PoiEntity> data);
}
