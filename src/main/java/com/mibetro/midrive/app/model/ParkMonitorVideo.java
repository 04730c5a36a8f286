/*
 * Plain data record for one parking-monitor video: device and owner identifiers, the recorded time
 * span with start and end coordinates, playback and cover URLs, the linked car, and local and
 * storage-key state. It has no logic beyond accessors and a debug toString. Any rule about these
 * values is therefore kept by the code that fills and reads it.
 */
package com.mibetro.midrive.app.model;

public class ParkMonitorVideo {
    /**
     * id and videoId are distinct string fields, and neither is derived from the other.
     */
    private String id;
    private String deviceId;
    private String videoId;
    /**
     * type, module and channel are boxed Longs, so an absent value is null and must be
     * null-checked before unboxing.
     */
    private Long type;
    private Long module;
    private Long channel;
    private Long userId;

    /**
     * accountCarId, accountCarLicense and accountCarName describe the linked car but are set
     * independently, and nothing here keeps them consistent.
     */
    private Long accountCarId;

    private String userName;
    /**
     * videoUrl/coverUrl and the qiniuKey/qiniuCoverKey pair below are stored separately, so
     * setting one does not update the other.
     */
    private String videoUrl;
    private String coverUrl;
    /**
     * startTime and endTime are primitives and default to 0 when never set, unlike the boxed
     * identifiers above, which default to null.
     */
    private long startTime;
    private long endTime;

    /**
     * Coordinates are kept as strings, so callers parse them before any numeric use; an unset one
     * is null.
     */
    private String startCoordinatesLng;
    private String startCoordinatesLat;
    private String endCoordinatesLng;
    private String endCoordinatesLat;
    private String accountCarLicense;
    private String accountCarName;

    // video本地名字
    private String loaclName;

    //七牛的key
    private String qiniuKey;
    //七牛的封面key
    private String qiniuCoverKey;
    //是否同步
    private int qiniuSychronized;
    //事件状态
    private Short eventStatus;

    /**
     * Free-form string, not included in toString.
     */
    private String codec;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getModule() {
        return module;
    }

    public void setModule(Long module) {
        this.module = module;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStartCoordinatesLng() {
        return startCoordinatesLng;
    }

    public void setStartCoordinatesLng(String startCoordinatesLng) {
        this.startCoordinatesLng = startCoordinatesLng;
    }

    public String getStartCoordinatesLat() {
        return startCoordinatesLat;
    }

    public void setStartCoordinatesLat(String startCoordinatesLat) {
        this.startCoordinatesLat = startCoordinatesLat;
    }

    public String getEndCoordinatesLng() {
        return endCoordinatesLng;
    }

    public void setEndCoordinatesLng(String endCoordinatesLng) {
        this.endCoordinatesLng = endCoordinatesLng;
    }

    public String getEndCoordinatesLat() {
        return endCoordinatesLat;
    }

    public void setEndCoordinatesLat(String endCoordinatesLat) {
        this.endCoordinatesLat = endCoordinatesLat;
    }

    public String getLoaclName() {
        return loaclName;
    }

    public void setLoaclName(String loaclName) {
        this.loaclName = loaclName;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public String getQiniuCoverKey() {
        return qiniuCoverKey;
    }

    public void setQiniuCoverKey(String qiniuCoverKey) {
        this.qiniuCoverKey = qiniuCoverKey;
    }

    public int getQiniuSychronized() {
        return qiniuSychronized;
    }

    public void setQiniuSychronized(int qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    public Short getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Short eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public String getAccountCarLicense() {
        return accountCarLicense;
    }

    public void setAccountCarLicense(String accountCarLicense) {
        this.accountCarLicense = accountCarLicense;
    }

    public String getAccountCarName() {
        return accountCarName;
    }

    public void setAccountCarName(String accountCarName) {
        this.accountCarName = accountCarName;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * Lists the identity, owner, time, URL, local-name and storage-key fields. It leaves out the
     * coordinates, the car fields, eventStatus and codec, so logs will not show them.
     */
    @Override
    public String toString() {
        return "ParkMonitorVideo{" +
                "id='" + id + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", type=" + type +
                ", module=" + module +
                ", channel=" + channel +
                ", userId=" + userId +
                ", accountCarId=" + accountCarId +
                ", userName='" + userName + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", loaclName='" + loaclName + '\'' +
                ", qiniuKey='" + qiniuKey + '\'' +
                ", qiniuCoverKey='" + qiniuCoverKey + '\'' +
                ", qiniuSychronized=" + qiniuSychronized +
                '}';
    }
}
