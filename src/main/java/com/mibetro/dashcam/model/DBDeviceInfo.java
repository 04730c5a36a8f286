/*
 * Mutable record of fifteen values: thirteen strings and two Longs, Timestamp and FWversionDate,
 * each with a plain getter and setter. Values such as the storage figures are kept as strings
 * exactly as given, and nothing parses, checks or converts them. Instances come from the
 * no-argument constructor, the bssid-only constructor or the all-fields constructor.
 */
package com.mibetro.dashcam.model;

/**
 * Description : 数据库设备信息
 */
public class DBDeviceInfo {

    private String bssid;

    /**
     * Unlike bssid and deviceId, several fields start with a capital letter, and the accessors
     * keep those spellings, as in getTimestamp and getFWversion.
     */
    private Long Timestamp;

    private String LCDPower;

    private String GSensor;

    private String FWversion;

    private Long FWversionDate;

    private String ApkPwrOnWifi;

    private String ApkLanguage;

    private String ApkTFStatus;

    /**
     * Held as a String, so a caller must parse it before any numeric comparison.
     */
    private String ApkEventStorageAvailable;

    private String ApkNormalStorageAvailable;

    private String ApkLanguageList;

    private String ApkGetSpeechSens;

    private String ApkParkMonitor;

    private String deviceId;

    /**
     * Parameter order follows the field order from bssid to deviceId. Almost all parameters are
     * Strings, so a swapped argument compiles and lands in the wrong field.
     */
    public DBDeviceInfo(String bssid, Long Timestamp, String LCDPower,
            String GSensor, String FWversion, Long FWversionDate,
            String ApkPwrOnWifi, String ApkLanguage, String ApkTFStatus,
            String ApkEventStorageAvailable, String ApkNormalStorageAvailable,
            String ApkLanguageList, String ApkGetSpeechSens, String ApkParkMonitor,
            String deviceId) {
        this.bssid = bssid;
        this.Timestamp = Timestamp;
        this.LCDPower = LCDPower;
        this.GSensor = GSensor;
        this.FWversion = FWversion;
        this.FWversionDate = FWversionDate;
        this.ApkPwrOnWifi = ApkPwrOnWifi;
        this.ApkLanguage = ApkLanguage;
        this.ApkTFStatus = ApkTFStatus;
        this.ApkEventStorageAvailable = ApkEventStorageAvailable;
        this.ApkNormalStorageAvailable = ApkNormalStorageAvailable;
        this.ApkLanguageList = ApkLanguageList;
        this.ApkGetSpeechSens = ApkGetSpeechSens;
        this.ApkParkMonitor = ApkParkMonitor;
        this.deviceId = deviceId;
    }

    public DBDeviceInfo() {
    }

    /**
     * Every other field stays null.
     */
    public DBDeviceInfo(String bssid) {
        this.bssid = bssid;
    }

    public String getApkEventStorageAvailable() {
        return ApkEventStorageAvailable;
    }

    public String getApkGetSpeechSens() {
        return ApkGetSpeechSens;
    }

    public String getApkLanguage() {
        return ApkLanguage;
    }

    public String getApkLanguageList() {
        return ApkLanguageList;
    }

    public String getApkNormalStorageAvailable() {
        return ApkNormalStorageAvailable;
    }

    public String getApkParkMonitor() {
        return ApkParkMonitor;
    }

    public String getApkPwrOnWifi() {
        return ApkPwrOnWifi;
    }

    public String getApkTFStatus() {
        return ApkTFStatus;
    }

    public String getBssid() {
        return bssid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFWversion() {
        return FWversion;
    }

    public Long getFWversionDate() {
        return FWversionDate;
    }

    public String getGSensor() {
        return GSensor;
    }

    public String getLCDPower() {
        return LCDPower;
    }

    /**
     * Boxed Long that is null until set; unboxing an unset value throws NullPointerException.
     */
    public Long getTimestamp() {
        return Timestamp;
    }

    /**
     * The parameter starts with a lowercase letter, so the bare name ApkEventStorageAvailable
     * refers to the field. The Apk* setters below rely on the same difference.
     */
    public void setApkEventStorageAvailable(String apkEventStorageAvailable) {
        ApkEventStorageAvailable = apkEventStorageAvailable;
    }

    public void setApkGetSpeechSens(String apkGetSpeechSens) {
        ApkGetSpeechSens = apkGetSpeechSens;
    }

    public void setApkLanguage(String apkLanguage) {
        ApkLanguage = apkLanguage;
    }

    public void setApkLanguageList(String apkLanguageList) {
        ApkLanguageList = apkLanguageList;
    }

    public void setApkNormalStorageAvailable(String apkNormalStorageAvailable) {
        ApkNormalStorageAvailable = apkNormalStorageAvailable;
    }

    public void setApkParkMonitor(String apkParkMonitor) {
        ApkParkMonitor = apkParkMonitor;
    }

    public void setApkPwrOnWifi(String apkPwrOnWifi) {
        ApkPwrOnWifi = apkPwrOnWifi;
    }

    public void setApkTFStatus(String apkTFStatus) {
        ApkTFStatus = apkTFStatus;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Here the parameter has exactly the field's name, so the this. prefix is what reaches the
     * field; without it the assignment would only change the parameter. The same holds in
     * setGSensor, setLCDPower and setTimestamp.
     */
    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public void setFWversionDate(Long FWversionDate) {
        this.FWversionDate = FWversionDate;
    }

    public void setGSensor(String GSensor) {
        this.GSensor = GSensor;
    }

    public void setLCDPower(String LCDPower) {
        this.LCDPower = LCDPower;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }
}
