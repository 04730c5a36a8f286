/*
 * Holds one version-check result for fastjson binding: an app package record, an app version
 * record, a new version number string, an all-devices-new flag and a list of device briefs. It has
 * no logic of its own. Three fields carry @JSONField names that differ from the field names, so
 * renaming those fields in Java leaves the JSON keys unchanged. Removing an annotation changes the
 * key that fastjson expects.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class VersionForAllDevice {
    /**
     * The JSON key begins with an underscore and so can't match the field name; the annotation
     * binds it here, as on the version field below.
     */
    @JSONField(name = "_VersionserviceAppversionPackage")
    private VersionserviceAppversionPackage versionserviceAppversionPackage;
    @JSONField(name = "_VersionserviceAppversion")
    private VersionserviceAppversion versionserviceAppversion;
    private String newVersionNumber;
    /**
     * Boxed Boolean, so it stays null when never set, unlike a primitive that would read false.
     * Its accessors are named getAllDeviceNew and setAllDeviceNew rather than after the field.
     */
    private Boolean isAllDeviceNew;
    /**
     * The list is bound to the key deviceBriefList, so the long field and accessor names never
     * appear in the JSON.
     */
    @JSONField(name = "deviceBriefList")
    private List<DeviceBrief> cardeviceserviceCardeviceContractList;

    public Boolean getAllDeviceNew() {
        return isAllDeviceNew;
    }

    public void setAllDeviceNew(Boolean allDeviceNew) {
        isAllDeviceNew = allDeviceNew;
    }

    public String getNewVersionNumber() {
        return newVersionNumber;
    }

    public void setNewVersionNumber(String newVersionNumber) {
        this.newVersionNumber = newVersionNumber;
    }

    public VersionserviceAppversion getVersionserviceAppversion() {
        return versionserviceAppversion;
    }

    public void setVersionserviceAppversion(VersionserviceAppversion versionserviceAppversion) {
        this.versionserviceAppversion = versionserviceAppversion;
    }

    public VersionserviceAppversionPackage getVersionserviceAppversionPackage() {
        return versionserviceAppversionPackage;
    }

    public void setVersionserviceAppversionPackage(VersionserviceAppversionPackage versionserviceAppversionPackage) {
        this.versionserviceAppversionPackage = versionserviceAppversionPackage;
    }

    public List<DeviceBrief> getCardeviceserviceCardeviceContractList() {
        return cardeviceserviceCardeviceContractList;
    }

    public void setCardeviceserviceCardeviceContractList(List<DeviceBrief> cardeviceserviceCardeviceContractList) {
        this.cardeviceserviceCardeviceContractList = cardeviceserviceCardeviceContractList;
    }
}
