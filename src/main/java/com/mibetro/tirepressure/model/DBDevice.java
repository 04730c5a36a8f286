/*
 * Holds one device record with its owner, binding state, linked car id and timestamps as a mutable
 * bean. Every field is a boxed type, so an unset value reads as null, and unboxing it, for example
 * using getLocalData directly in an if, throws NullPointerException. Three constructors fill no
 * field, only the device id, or every field.
 */
package com.mibetro.tirepressure.model;

public class DBDevice {
    private Long userId;//所属的userId
    private Integer type;
    private String deviceId;
    private String nickName;//用户昵称
    private String ssid;//设备名称
    /**
     * Kept as a String and returned unchanged by getConnectKey; nothing here checks or transforms
     * it.
     */
    private String connectKey;//设备密钥，绑定时使用
    private Long channel;
    private Integer module;//设备模组
    private Integer bindAblity;//绑定能力
    private String bindAblityName;//绑定能力名称
    private Integer bindType;//绑定状态
    /**
     * Holds only an id; no car object is linked from this class.
     */
    private Long accountCarId;//对应本地的car
    private Long bindTime;//绑定时间
    /**
     * Boxed, so besides true and false it can be null, meaning not set.
     */
    private Boolean localData;//是否为本地保存的数据
    private Long createTimeStamp;
    private Long updateTimeStamp;

    /**
     * Leaves every field null, for code that fills the record through setters.
     */
    public DBDevice() {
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

    /**
     * Setters store values as given, with no checks; passing null is allowed and clears the field.
     */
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

    /**
     * Sets only the device id; the other fifteen fields stay null.
     */
    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Takes all sixteen fields in declaration order. Six are Long (userId, channel, accountCarId,
     * bindTime, createTimeStamp, updateTimeStamp), so swapping two of them still compiles and
     * silently stores values in the wrong fields; the same holds for the four Integer and five
     * String arguments.
     */
    public DBDevice(Long userId, Integer type, String deviceId, String nickName, String ssid, String connectKey, Long channel, Integer module, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Boolean localData, Long createTimeStamp, Long updateTimeStamp) {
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
    }
}
