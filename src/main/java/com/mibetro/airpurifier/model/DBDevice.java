/*
 * Describes one device record with identity, naming, network, binding, ownership and time fields,
 * all boxed so any of them may be null. There are three ways to build one: empty, with only
 * deviceId, or with every field at once. After that, each property is read and changed through its
 * own getter and setter, with no checks or side effects. DeviceWholeDetail nests one under the
 * JSON key device.
 */
package com.mibetro.airpurifier.model;

public class DBDevice {
    /**
     * Leaves every field null; setters fill it in afterwards.
     */
    public DBDevice() {

    }

    /**
     * The only field the single-argument constructor sets.
     */
    private String deviceId;

    private String nickName;
    private String ssid;
    private String connectKey;
    private Long userId;
    private Long channel;
    private Integer module;
    private Integer type;
    private Integer bindAblity;
    private String bindAblityName;
    private Integer bindType;
    private Long accountCarId;
    private Long bindTime;
    /**
     * A boxed Boolean: getLocalData may return null, and unboxing it directly in a condition then
     * throws NullPointerException.
     */
    private Boolean localData;
    /**
     * createTimeStamp and updateTimeStamp hold only what the caller passes; neither the
     * constructors nor the setters stamp the current time.
     */
    private Long createTimeStamp;
    private Long updateTimeStamp;

    /**
     * Every other field stays null, including userId and both timestamps.
     */
    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The parameter order differs from the field declaration order, since userId and type come
     * before deviceId, so callers passing arguments by position must follow this list. Adjacent
     * arguments of the same type, such as accountCarId and bindTime or createTimeStamp and
     * updateTimeStamp, can be swapped without a compile error.
     */
    public DBDevice(Long userId, Integer type, String deviceId, String nickName,
            String ssid, String connectKey, Long channel, Integer module,
            Integer bindAblity, String bindAblityName, Integer bindType,
            Long accountCarId, Long bindTime, Boolean localData,
            Long createTimeStamp, Long updateTimeStamp) {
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

    public Long getAccountCarId() {
        return this.accountCarId;
    }

    public Integer getBindAblity() {
        return this.bindAblity;
    }

    public String getBindAblityName() {
        return this.bindAblityName;
    }

    public Long getBindTime() {
        return this.bindTime;
    }

    public Integer getBindType() {
        return this.bindType;
    }

    public Long getChannel() {
        return this.channel;
    }

    public String getConnectKey() {
        return this.connectKey;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Boolean getLocalData() {
        return this.localData;
    }

    public Integer getModule() {
        return this.module;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getSsid() {
        return this.ssid;
    }

    public Integer getType() {
        return this.type;
    }

    public Long getUpdateTimeStamp() {
        return this.updateTimeStamp;
    }

    public Long getUserId() {
        return this.userId;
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
}
