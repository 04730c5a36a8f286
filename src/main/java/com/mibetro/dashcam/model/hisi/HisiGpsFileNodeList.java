/*
 * Wraps a list of HisiGpsFileNode. The list is null until set, and the setter keeps the caller's
 * own list.
 */
package com.mibetro.dashcam.model.hisi;

import java.util.List;

public class HisiGpsFileNodeList {
    private List<HisiGpsFileNode> list;

    public List<HisiGpsFileNode> getList() {
        return list;
    }

    public void setList(List<HisiGpsFileNode> list) {
        this.list = list;
    }
}
