/*
 * Describes one shared access record for a device as a plain bean with a getter and setter per
 * field. It ties a device id, MAC and name to a user, given by user id, open id, nickname and
 * avatar URL, along with a status code and a set of timestamps. No field is validated or tied to
 * another, so nothing checks, for example, that startTs comes before endTs. Boxed types mean every
 * unset field reads as null.
 */
package com.mibetro.electricscooter.model;

public class ShareKey {

    /**
     * Long timestamps stored exactly as given and null when unset; the class converts none of
     * them.
     */
    private Long cancleTs;
    private Long comfirmTs;
    private Long createTimestamp;
    private String carName;
    private String deviceId;
    private String deviceMac;
    private Long endTs;
    private Long fetchTs;
    private String avatarUrl;
    private String nickName;
    private String openId;
    private Long startTs;
    /**
     * Numeric status code; no meaning for its values is defined in this class.
     */
    private Integer status;
    private Long updateTimestamp;
    /**
     * userId is a Long while id is an Integer, so the two are not interchangeable without
     * conversion.
     */
    private Long userId;
    private Integer id;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Long getCancleTs() {
        return cancleTs;
    }

    public String getCarName() {
        return carName;
    }

    public Long getComfirmTs() {
        return comfirmTs;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getEndTs() {
        return endTs;
    }

    public Long getFetchTs() {
        return fetchTs;
    }

    public Integer getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public Long getStartTs() {
        return startTs;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCancleTs(Long cancleTs) {
        this.cancleTs = cancleTs;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setComfirmTs(Long comfirmTs) {
        this.comfirmTs = comfirmTs;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTs(Long endTs) {
        this.endTs = endTs;
    }

    public void setFetchTs(Long fetchTs) {
        this.fetchTs = fetchTs;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
