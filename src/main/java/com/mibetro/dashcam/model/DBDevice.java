/*
 * Mutable record of one device's stored details: identifiers, Wi-Fi and Bluetooth fields, binding
 * data and timestamps. Every field has a reference type, so each one is null until set, and no
 * getter or setter checks or converts anything. Instances come from the no-argument constructor,
 * the deviceId-only constructor or the all-fields constructor, and the setters can then change any
 * field.
 */
package com.mibetro.dashcam.model;

/**
 * Description : 数据库设备信息
 */
public class DBDevice {

    /**
     * The only field that the one-argument constructor sets.
     */
    private String deviceId;

    private Long userId;

    /**
     * type, module and bindType are Integer codes, and this class gives no meaning to their
     * values.
     */
    private Integer type;

    private String nickName;

    private String ssid;

    private String connectKey;

    private Long channel;

    private Integer module;

    private Integer bindAblity;

    /**
     * Stored separately from bindAblity; nothing here keeps the two consistent.
     */
    private String bindAblityName;

    private Integer bindType;


    private Long accountCarId;

    /**
     * bindTime, createTimeStamp and updateTimeStamp are Longs whose unit this class does not fix;
     * it only stores them.
     */
    private Long bindTime;

    /**
     * Boxed Boolean, so a caller that unboxes getLocalData() into a boolean gets a
     * NullPointerException when the field was never set.
     */
    private Boolean localData;

    private Long createTimeStamp;

    private Long updateTimeStamp;

    //ble
    private String btMac;
    /**
     * Like btMac, these are free-form strings; nothing here checks their format.
     */
    private String wifiMac;
    private String btAesKey;
    private String wifiPublicKey;

    public DBDevice() {
    }

    /**
     * Every field except deviceId stays null.
     */
    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Parameters come in a different order from the field declarations, with userId and type
     * before deviceId. Neighbours often share a type (nickName, ssid and connectKey are Strings,
     * and so are btMac, wifiMac, btAesKey and wifiPublicKey). Swapping two of them still compiles
     * but stores values in the wrong fields, so callers must follow this exact order.
     */
    public DBDevice(Long userId, Integer type, String deviceId, String nickName,
            String ssid, String connectKey, Long channel, Integer module,
            Integer bindAblity, String bindAblityName, Integer bindType,
            Long accountCarId, Long bindTime, Boolean localData,
            Long createTimeStamp, Long updateTimeStamp, String btMac,
            String wifiMac, String btAesKey, String wifiPublicKey) {
        this.userId = userId;
        this.type = type;
        this.deviceId = deviceId;
        this.nickName = nickName;
        this.ssid = ssid;
        this.connectKey = connectKey;
        this.channel = channel;
        this.module = module;
        this.bindAblity = bindAblity;
        this.bindAblityName = bindAblityName;
        this.bindType = bindType;
        this.accountCarId = accountCarId;
        this.bindTime = bindTime;
        this.localData = localData;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
        this.btMac = btMac;
        this.wifiMac = wifiMac;
        this.btAesKey = btAesKey;
        this.wifiPublicKey = wifiPublicKey;
    }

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

    public String getBtAesKey() {
        return btAesKey;
    }

    public String getBtMac() {
        return btMac;
    }

    public Long getChannel() {
        return channel;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Boolean getLocalData() {
        return localData;
    }

    public Integer getModule() {
        return module;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSsid() {
        return ssid;
    }

    public Integer getType() {
        return type;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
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

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocalData(Boolean localData) {
        this.localData = localData;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }
}
