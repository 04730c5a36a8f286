/*
 * Mutable record describing one device in full: owner, identifiers and nickname, storage totals
 * and usage, state and beta flags, software version, agreement values, mileage, and create and
 * update timestamps. All fields are boxed or String, so each is null until set. The no-arg and
 * deviceID-only constructors leave the rest null, while the full constructor fills every field by
 * position. No method computes or checks anything; accessors only read and assign.
 */
package com.mibetro.midrive.app.model;

public class DBDeviceDetail {
    private Long id;
    private Long userID;
    private String userName;
    private String securityCode;
    private String wirelessCardId;
    private String deviceID;
    private String deviceNickName;
    /**
     * Short code rather than an enum; what each value means is defined outside this class.
     */
    private Short deviceSex;
    /**
     * Totals and used amounts come in pairs for rom and card. Nothing here keeps used at or below
     * total, and this class fixes no unit.
     */
    private Long romTotal;
    private Long romUsed;
    private Long cardTotal;
    private Long cardUsed;
    private Long deviceSOC;
    /**
     * Short flag rather than a boolean, so its getter is getIsBetaDevice and the value can be
     * null.
     */
    private Short isBetaDevice;
    private String softwareVersionNumber;
    /**
     * Both agreement fields are Long values; what a given number records is set outside this
     * class.
     */
    private Long deviceAgreement;
    private Long gaodeAgreement;
    /**
     * Boxed Long, so null means never set, which is distinct from zero.
     */
    private Long mile;
    /**
     * Creation and update times are Longs, with no ordering enforced between them.
     */
    private Long createTimeStamp;
    private Long updateTimeStamp;

    public DBDeviceDetail() {
    }

    /**
     * Builds a record known only by deviceID, with every other field null.
     */
    public DBDeviceDetail(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Arguments are positional and many share a type. Swapping romTotal and romUsed, or the two
     * Long timestamps, still compiles but stores the values in the wrong fields, so keep call
     * sites in this exact parameter order.
     */
    public DBDeviceDetail(Long id, Long userID, String userName, String securityCode, String wirelessCardId, String deviceID, String deviceNickName, Short deviceSex, Long romTotal, Long romUsed, Long cardTotal, Long cardUsed, Long deviceSOC, Short isBetaDevice, String softwareVersionNumber, Long deviceAgreement, Long gaodeAgreement, Long mile, Long createTimeStamp, Long updateTimeStamp) {
        this.id = id;
        this.userID = userID;
        this.userName = userName;
        this.securityCode = securityCode;
        this.wirelessCardId = wirelessCardId;
        this.deviceID = deviceID;
        this.deviceNickName = deviceNickName;
        this.deviceSex = deviceSex;
        this.romTotal = romTotal;
        this.romUsed = romUsed;
        this.cardTotal = cardTotal;
        this.cardUsed = cardUsed;
        this.deviceSOC = deviceSOC;
        this.isBetaDevice = isBetaDevice;
        this.softwareVersionNumber = softwareVersionNumber;
        this.deviceAgreement = deviceAgreement;
        this.gaodeAgreement = gaodeAgreement;
        this.mile = mile;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getWirelessCardId() {
        return wirelessCardId;
    }

    public void setWirelessCardId(String wirelessCardId) {
        this.wirelessCardId = wirelessCardId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public Short getDeviceSex() {
        return deviceSex;
    }

    public void setDeviceSex(Short deviceSex) {
        this.deviceSex = deviceSex;
    }

    public Long getRomTotal() {
        return romTotal;
    }

    public void setRomTotal(Long romTotal) {
        this.romTotal = romTotal;
    }

    public Long getRomUsed() {
        return romUsed;
    }

    public void setRomUsed(Long romUsed) {
        this.romUsed = romUsed;
    }

    public Long getCardTotal() {
        return cardTotal;
    }

    public void setCardTotal(Long cardTotal) {
        this.cardTotal = cardTotal;
    }

    public Long getCardUsed() {
        return cardUsed;
    }

    public void setCardUsed(Long cardUsed) {
        this.cardUsed = cardUsed;
    }

    public Long getDeviceSOC() {
        return deviceSOC;
    }

    public void setDeviceSOC(Long deviceSOC) {
        this.deviceSOC = deviceSOC;
    }

    public Short getIsBetaDevice() {
        return isBetaDevice;
    }

    public void setIsBetaDevice(Short isBetaDevice) {
        this.isBetaDevice = isBetaDevice;
    }

    public String getSoftwareVersionNumber() {
        return softwareVersionNumber;
    }

    public void setSoftwareVersionNumber(String softwareVersionNumber) {
        this.softwareVersionNumber = softwareVersionNumber;
    }

    public Long getDeviceAgreement() {
        return deviceAgreement;
    }

    public void setDeviceAgreement(Long deviceAgreement) {
        this.deviceAgreement = deviceAgreement;
    }

    public Long getGaodeAgreement() {
        return gaodeAgreement;
    }

    public void setGaodeAgreement(Long gaodeAgreement) {
        this.gaodeAgreement = gaodeAgreement;
    }

    public Long getMile() {
        return mile;
    }

    public void setMile(Long mile) {
        this.mile = mile;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }
}
