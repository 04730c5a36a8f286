/*
 * Wraps a list of SIM records under the JSON key simDatas together with an int simType. simType is
 * primitive, so it reads as 0 when absent.
 */
package com.mibetro.smartmirror.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DevicePatchSimFlow {
    @JSONField(name = "simDatas")
    private List<DBDevicePatchSimTrafficUsage> simDatas;

    private int simType;

    public List<DBDevicePatchSimTrafficUsage> getSimDatas() {
        return simDatas;
    }

    public int getSimType() {
        return simType;
    }

    public void setSimDatas(List<DBDevicePatchSimTrafficUsage> simDatas) {
        this.simDatas = simDatas;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }
}
