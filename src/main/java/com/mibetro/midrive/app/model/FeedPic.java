/*
 * Carries one feed picture as plain get and set properties with no logic. It holds ids (id,
 * userId, accountCarId, deviceId), compressUrl and originUrl, a qiniuKey and a localName. It also
 * holds coordinates, a poi string, takeTime and createTimeStamp, plus Integer status, verified and
 * qiniuSychronized values. Only the implicit no-argument constructor exists, so every field starts
 * null until a setter fills it.
 */
package com.mibetro.midrive.app.model;

public class FeedPic {

    private String accountCarId;
    private String compressUrl;
    /**
     * Latitude and longitude are Strings, so a caller must parse them and deal with null or
     * non-numeric text.
     */
    private String coordinatesLat;
    private String coordinatesLng;
    /**
     * Two time values sit side by side: createTimeStamp is a Long and takeTime is a String.
     * Nothing here derives one from the other.
     */
    private Long createTimeStamp;
    private Long deviceChannel;
    private String deviceId;
    private Integer deviceModule;
    private Integer deviceType;
    private String ext;
    private String id;
    private String localName;
    private String originUrl;
    private String poi;
    private String qiniuKey;
    /**
     * qiniuSychronized, status and verified are Integer codes, not booleans, and may be null.
     * Compare them with equals or null-check before unboxing, or a NullPointerException follows.
     */
    private Integer qiniuSychronized;
    private Integer status;
    private String takeTime;
    /**
     * userId is a String here, while FeedReply and DBGpsInfo hold user ids as Long, so convert
     * explicitly when comparing across them.
     */
    private String userId;
    private Integer verified;

    public String getAccountCarId() {
        return this.accountCarId;
    }

    public String getCompressUrl() {
        return this.compressUrl;
    }

    public String getCoordinatesLat() {
        return this.coordinatesLat;
    }

    public String getCoordinatesLng() {
        return this.coordinatesLng;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public Long getDeviceChannel() {
        return this.deviceChannel;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Integer getDeviceModule() {
        return this.deviceModule;
    }

    public Integer getDeviceType() {
        return this.deviceType;
    }

    public String getExt() {
        return this.ext;
    }

    public String getId() {
        return this.id;
    }

    public String getLocalName() {
        return this.localName;
    }

    public String getOriginUrl() {
        return this.originUrl;
    }

    public String getPoi() {
        return this.poi;
    }

    public String getQiniuKey() {
        return this.qiniuKey;
    }

    public Integer getQiniuSychronized() {
        return this.qiniuSychronized;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getTakeTime() {
        return this.takeTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public Integer getVerified() {
        return this.verified;
    }

    public void setAccountCarId(String accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setCompressUrl(String compressUrl) {
        this.compressUrl = compressUrl;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public void setQiniuSychronized(Integer qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerified(Integer verified) {
        this.verified = verified;
    }
}
