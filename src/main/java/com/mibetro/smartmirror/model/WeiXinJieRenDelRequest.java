package com.mibetro.smartmirror.model;

import java.util.List;

/**
 * Body of the pick-up history delete request: the ids of the records to delete.
 */
public class WeiXinJieRenDelRequest {
    private List<Long> idList;

    public List<Long> getIdList() {
        return idList;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}
