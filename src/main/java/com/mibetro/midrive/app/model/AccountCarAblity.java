/*
 * Holds a bind ability code with its name and two lists of raw fastjson JSONObjects, one for
 * car-device entries and one for offline-device entries. They are exposed through plain getters
 * and setters with no checks.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AccountCarAblity {
    /**
     * A boxed Integer, so it is null until set, and unboxing it in that state throws
     * NullPointerException.
     */
    private Integer bindAblity;
    private String bindAblityName;
    /**
     * Entries stay untyped JSONObjects that callers read by key; both lists are null until set.
     */
    private List<JSONObject> cardeviceserviceCardeviceList;
    private List<JSONObject> offlinedeviceserviceDeviceList;

    public Integer getBindAblity() {
        return bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public List<JSONObject> getCardeviceserviceCardeviceList() {
        return cardeviceserviceCardeviceList;
    }

    public List<JSONObject> getOfflinedeviceserviceDeviceList() {
        return offlinedeviceserviceDeviceList;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public void setCardeviceserviceCardeviceList(List<JSONObject> cardeviceserviceCardeviceList) {
        this.cardeviceserviceCardeviceList = cardeviceserviceCardeviceList;
    }

    public void setOfflinedeviceserviceDeviceList(List<JSONObject> offlinedeviceserviceDeviceList) {
        this.offlinedeviceserviceDeviceList = offlinedeviceserviceDeviceList;
    }
}
