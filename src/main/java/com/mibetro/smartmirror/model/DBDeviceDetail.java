/*
 * Holds one device record as a mutable bean of thirty fields, each with a getter and setter, plus
 * three constructors, with no logic or validation. Every field is a wrapper type, so an instance
 * built empty or filled from partial data keeps unset values as null rather than zero, and readers
 * must null-check before unboxing. DeviceWholeDetail nests it under the JSON key device. Callers
 * either fill it field by field through the setters or in one call through the positional
 * constructor.
 */
package com.mibetro.smartmirror.model;

public class DBDeviceDetail {
    /**
     * id is a numeric Long kept apart from the String deviceID. The single-argument constructor
     * fills only deviceID, so an object made that way has a null id.
     */
    private Long id;
    private Long channel;
    private Integer module;
    private Integer type;
    /**
     * userID and userName are independent fields with no link enforced between them, so setting
     * one leaves the other unchanged.
     */
    private Long userID;
    private String userName;
    private String securityCode;
    private String wirelessCardId;
    private String deviceID;
    private String deviceNickName;
    /**
     * deviceSex and isBetaDevice are Short, so passing an int literal to their setters needs an
     * explicit cast or a Short variable. Java does not narrow a constant in a method call.
     */
    private Short deviceSex;
    /**
     * The storage values come as total/used pairs of independent Longs, and nothing here keeps
     * used at or below total. Code that derives free space, for example 32000 total minus 12000
     * used giving 20000, must first check that both are non-null.
     */
    private Long romTotal;
    private Long romUsed;
    private Long cardTotal;
    private Long cardUsed;
    private Long deviceSOC;
    private Short isBetaDevice;
    private String softwareVersionNumber;
    private String softwareSubVersion;
    private Long deviceAgreement;
    private Long gaodeAgreement;
    private Long mile;
    private Integer simStatus;
    /**
     * bindAblity holds a numeric code and bindAblityName a separate text. They are set
     * independently, so changing the code does not update the name.
     */
    private Integer bindAblity;
    private String bindAblityName;
    private Integer bindType;
    private Long accountCarId;
    /**
     * bindTime, createTimeStamp and updateTimeStamp are plain Longs with no unit or clock applied
     * here, so whatever the producer stores passes through unchanged.
     */
    private Long bindTime;
    private Long createTimeStamp;
    private Long updateTimeStamp;

    public Long getAccountCarId() {
        return accountCarId;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public Integer getBindType() {
        return bindType;
    }

    public Long getCardTotal() {
        return cardTotal;
    }

    public Long getCardUsed() {
        return cardUsed;
    }

    public Long getChannel() {
        return channel;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public Long getDeviceAgreement() {
        return deviceAgreement;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public Long getDeviceSOC() {
        return deviceSOC;
    }

    public Short getDeviceSex() {
        return deviceSex;
    }

    public Long getGaodeAgreement() {
        return gaodeAgreement;
    }

    public Long getId() {
        return id;
    }

    public Short getIsBetaDevice() {
        return isBetaDevice;
    }

    public Long getMile() {
        return mile;
    }

    public Integer getModule() {
        return module;
    }

    public Long getRomTotal() {
        return romTotal;
    }

    public Long getRomUsed() {
        return romUsed;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public Integer getSimStatus() {
        return simStatus;
    }

    public String getSoftwareSubVersion() {
        return softwareSubVersion;
    }

    public String getSoftwareVersionNumber() {
        return softwareVersionNumber;
    }

    public Integer getType() {
        return type;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public Long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getWirelessCardId() {
        return wirelessCardId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public void setCardTotal(Long cardTotal) {
        this.cardTotal = cardTotal;
    }

    public void setCardUsed(Long cardUsed) {
        this.cardUsed = cardUsed;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceAgreement(Long deviceAgreement) {
        this.deviceAgreement = deviceAgreement;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setDeviceSOC(Long deviceSOC) {
        this.deviceSOC = deviceSOC;
    }

    public void setDeviceSex(Short deviceSex) {
        this.deviceSex = deviceSex;
    }

    public void setGaodeAgreement(Long gaodeAgreement) {
        this.gaodeAgreement = gaodeAgreement;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsBetaDevice(Short isBetaDevice) {
        this.isBetaDevice = isBetaDevice;
    }

    public void setMile(Long mile) {
        this.mile = mile;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setRomTotal(Long romTotal) {
        this.romTotal = romTotal;
    }

    public void setRomUsed(Long romUsed) {
        this.romUsed = romUsed;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setSimStatus(Integer simStatus) {
        this.simStatus = simStatus;
    }

    public void setSoftwareSubVersion(String softwareSubVersion) {
        this.softwareSubVersion = softwareSubVersion;
    }

    public void setSoftwareVersionNumber(String softwareVersionNumber) {
        this.softwareVersionNumber = softwareVersionNumber;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWirelessCardId(String wirelessCardId) {
        this.wirelessCardId = wirelessCardId;
    }

    /**
     * Leaves all thirty fields null. This suits JSON readers and bean mappers that create an empty
     * instance and then call the setters.
     */
    public DBDeviceDetail() {
    }

    /**
     * Sets only deviceID and leaves the other twenty-nine fields null.
     */
    public DBDeviceDetail(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Parameters follow the field declaration order exactly. Several neighbours share a type, such
     * as the five Longs from romTotal to deviceSOC, so swapping two of them compiles without
     * complaint and stores the values in the wrong fields. Any field that is added or reordered
     * must be matched here and at every call site.
     */
    public DBDeviceDetail(Long id, Long channel, Integer module, Integer type, Long userID, String userName, String securityCode, String wirelessCardId, String deviceID, String deviceNickName, Short deviceSex, Long romTotal, Long romUsed, Long cardTotal, Long cardUsed, Long deviceSOC, Short isBetaDevice, String softwareVersionNumber, String softwareSubVersion, Long deviceAgreement, Long gaodeAgreement, Long mile, Integer simStatus, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Long createTimeStamp, Long updateTimeStamp) {
        this.id = id;
        this.channel = channel;
        this.module = module;
        this.type = type;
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
        this.softwareSubVersion = softwareSubVersion;
        this.deviceAgreement = deviceAgreement;
        this.gaodeAgreement = gaodeAgreement;
        this.mile = mile;
        this.simStatus = simStatus;
        this.bindAblity = bindAblity;
        this.bindAblityName = bindAblityName;
        this.bindType = bindType;
        this.accountCarId = accountCarId;
        this.bindTime = bindTime;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
    }
}
