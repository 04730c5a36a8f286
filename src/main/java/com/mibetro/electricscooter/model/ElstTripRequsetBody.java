package com.mibetro.electricscooter.model;

import java.util.List;

/**
 * Body of the trip delete request: the ids of the trips to delete.
 */
public class ElstTripRequsetBody {
    private List<String> idList;

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }
}
