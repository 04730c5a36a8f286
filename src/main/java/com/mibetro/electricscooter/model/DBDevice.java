/*
 * Holds one device record of nineteen fields that mix String, Long, Integer and Short wrappers,
 * each with a getter and a setter. Besides the empty constructor, one constructor sets only
 * deviceID and another sets all nineteen fields. Every field left out stays null, and no accessor
 * checks or converts its value.
 */
package com.mibetro.electricscooter.model;

public class DBDevice {

    /**
     * 设备ID
     */
    private String deviceID;
    /**
     * 绑定人ID
     */
    private Long userID;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 设备昵称
     */
    private String deviceNickName;

    /**
     * 蓝牙通讯地址
     */
    private String macAddress;

    /**
     * IMEI
     */
    private String imei;

    /**
     * 设备型号
     */
    private Integer type;

    /**
     * 模组类型
     */
    private Integer module;

    /**
     * 设备通讯通道号
     */
    private Long channel;

    /**
     * 是否为测试Beta设备
     */
    private Short isBetaDevice;

    /**
     * 设备电量
     */
    private Long deviceSOC;

    /**
     * 版本号
     */
    private String softwareVersionNumber;

    /**
     * 子版本号
     */
    private String softwareSubVersion;

    /**
     * 硬件传输协议版本
     */
    private Long deviceAgreement;

    /**
     * 高德传输协议版本
     */
    private Long gaodeAgreement;

    /**
     * 绑定时间
     */
    private Long bindTime;

    /**
     * 创建时间
     */
    private Long createTimeStamp;

    /**
     * 更新时间
     */
    private Long updateTimeStamp;

    /**
     * 认证码
     */
    private String securityCode;

    /**
     * Leaves every field null, so each getter returns null until its setter is called.
     */
    public DBDevice() {
    }

    public Long getBindTime() {
        return this.bindTime;
    }

    public Long getChannel() {
        return this.channel;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public Long getDeviceAgreement() {
        return this.deviceAgreement;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public String getDeviceNickName() {
        return this.deviceNickName;
    }

    /**
     * The getter returns the stored Long as is. Unboxing it into a long throws
     * NullPointerException when nothing was set.
     */
    public Long getDeviceSOC() {
        return this.deviceSOC;
    }

    public Long getGaodeAgreement() {
        return this.gaodeAgreement;
    }

    public String getImei() {
        return this.imei;
    }

    /**
     * The beta marker is a Short, not a Boolean, and the setter accepts any number or null.
     * Readers must compare it as a number, and calling setIsBetaDevice(1) does not compile without
     * a (short) cast.
     */
    public Short getIsBetaDevice() {
        return this.isBetaDevice;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public Integer getModule() {
        return this.module;
    }

    public String getSecurityCode() {
        return this.securityCode;
    }

    public String getSoftwareSubVersion() {
        return this.softwareSubVersion;
    }

    public String getSoftwareVersionNumber() {
        return this.softwareVersionNumber;
    }

    /**
     * Returns a boxed Integer. Comparing two results with == tests identity, so two Integers of
     * 200 may compare unequal even though equals returns true.
     */
    public Integer getType() {
        return this.type;
    }

    public Long getUpdateTimeStamp() {
        return this.updateTimeStamp;
    }

    public Long getUserID() {
        return this.userID;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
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

    public void setGaodeAgreement(Long gaodeAgreement) {
        this.gaodeAgreement = gaodeAgreement;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsBetaDevice(Short isBetaDevice) {
        this.isBetaDevice = isBetaDevice;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setSoftwareSubVersion(String softwareSubVersion) {
        this.softwareSubVersion = softwareSubVersion;
    }

    /**
     * Version strings are stored as given. Nothing here parses or orders them.
     */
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

    /**
     * Sets only deviceID; the other eighteen fields stay null.
     */
    public DBDevice(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Parameters follow field declaration order from deviceID to securityCode. Some neighbours
     * share a type: type and module are both Integer, and the five Longs run from deviceAgreement
     * to updateTimeStamp. A swapped pair of these still compiles and silently stores the values in
     * the wrong fields.
     */
    public DBDevice(String deviceID, Long userID, String userName,
            String deviceNickName, String macAddress, String imei, Integer type,
            Integer module, Long channel, Short isBetaDevice, Long deviceSOC,
            String softwareVersionNumber, String softwareSubVersion,
            Long deviceAgreement, Long gaodeAgreement, Long bindTime,
            Long createTimeStamp, Long updateTimeStamp, String securityCode) {
        this.deviceID = deviceID;
        this.userID = userID;
        this.userName = userName;
        this.deviceNickName = deviceNickName;
        this.macAddress = macAddress;
        this.imei = imei;
        this.type = type;
        this.module = module;
        this.channel = channel;
        this.isBetaDevice = isBetaDevice;
        this.deviceSOC = deviceSOC;
        this.softwareVersionNumber = softwareVersionNumber;
        this.softwareSubVersion = softwareSubVersion;
        this.deviceAgreement = deviceAgreement;
        this.gaodeAgreement = gaodeAgreement;
        this.bindTime = bindTime;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
        this.securityCode = securityCode;
    }
}
