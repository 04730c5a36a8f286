/*
 * Bundles one device's identity fields with its main battery level as a plain bean, each with a
 * getter and setter and no logic; every field stays null until set.
 */
package com.mibetro.electricscooter.model;

public class DevicePluginPage {
    private String deviceID;
    private String deviceNickName;
    private String imei;
    private String macAddress;
    /**
     * Boxed Integer, so an unset level reads as null instead of 0.
     */
    private Integer mainBatterySoc;

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getImei() {
        return imei;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Integer getMainBatterySoc() {
        return mainBatterySoc;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMainBatterySoc(Integer mainBatterySoc) {
        this.mainBatterySoc = mainBatterySoc;
    }
}
