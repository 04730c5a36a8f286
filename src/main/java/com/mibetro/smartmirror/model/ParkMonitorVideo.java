/*
 * Describes one recorded video from a device: the user and car it belongs to, where and when
 * recording ran, its playback and cover addresses, its local path and its qiniu storage keys. It
 * is a mutable bean with getters, setters and a toString, and no field is checked against or
 * derived from another. Most fields are wrapper types that default to null. startTime, endTime and
 * qiniuSychronized are primitives that default to 0, so an unset value cannot be told apart from a
 * real zero.
 */
package com.mibetro.smartmirror.model;

public class ParkMonitorVideo {
    /**
     * id and videoId are separate Strings, and setting one does not fill the other.
     */
    private String id;
    private String deviceId; //设备Id
    private String videoId; //录像视频id
    /**
     * type, module and channel are Long here, while DBDeviceDetail stores module and type as
     * Integer, so copying values between the two needs conversion.
     */
    private Long type; //录像类型
    private Long module;
    private Long channel;
    /**
     * userId uses a lower-case d, unlike userID in DBDeviceDetail, which changes the bean property
     * and JSON key name.
     */
    private Long userId;
    private Long accountCarId;
    private String userName; //用户名称
    private String videoUrl;//分享视频播放地址
    private String coverUrl;//视频封面图
    /**
     * Primitive long, so an unset start or end reads as 0. A duration of endTime minus startTime,
     * for example 1500 minus 500 giving 1000, is only meaningful after both have been set.
     */
    private long startTime;//视频录制开始时间
    private long endTime;//视频录制结束时间
    /**
     * Coordinates are held as Strings, so any arithmetic or distance work must first parse them
     * and cope with null or non-numeric text.
     */
    private String endCoordinatesLat;   //结束坐标纬度
    private String endCoordinatesLng;   //结束坐标经度
    private String startCoordinatesLat; //开始坐标纬度
    private String startCoordinatesLng; //开始坐标经度
    private String codec;//视频封装格式
    private Short eventStatus;    //视频状态
    private String localName; //本地保存路径
    private String qiniuKey; //七牛链接key
    private String qiniuCoverKey; //封面key
    /**
     * An int that reads 0 until set. No meanings for its values are defined here.
     */
    private int qiniuSychronized;
    private String accountCarName;//车的昵称
    private String accountCarLicense;//车牌号

    public Long getAccountCarId() {
        return accountCarId;
    }

    public String getAccountCarLicense() {
        return accountCarLicense;
    }

    public String getAccountCarName() {
        return accountCarName;
    }

    public Long getChannel() {
        return channel;
    }

    public String getCodec() {
        return codec;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEndCoordinatesLat() {
        return endCoordinatesLat;
    }

    public String getEndCoordinatesLng() {
        return endCoordinatesLng;
    }

    public long getEndTime() {
        return endTime;
    }

    public Short getEventStatus() {
        return eventStatus;
    }

    public String getId() {
        return id;
    }

    public String getLocalName() {
        return localName;
    }

    public Long getModule() {
        return module;
    }

    public String getQiniuCoverKey() {
        return qiniuCoverKey;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public int getQiniuSychronized() {
        return qiniuSychronized;
    }

    public String getStartCoordinatesLat() {
        return startCoordinatesLat;
    }

    public String getStartCoordinatesLng() {
        return startCoordinatesLng;
    }

    public long getStartTime() {
        return startTime;
    }

    public Long getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setAccountCarLicense(String accountCarLicense) {
        this.accountCarLicense = accountCarLicense;
    }

    public void setAccountCarName(String accountCarName) {
        this.accountCarName = accountCarName;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndCoordinatesLat(String endCoordinatesLat) {
        this.endCoordinatesLat = endCoordinatesLat;
    }

    public void setEndCoordinatesLng(String endCoordinatesLng) {
        this.endCoordinatesLng = endCoordinatesLng;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEventStatus(Short eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setModule(Long module) {
        this.module = module;
    }

    public void setQiniuCoverKey(String qiniuCoverKey) {
        this.qiniuCoverKey = qiniuCoverKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public void setQiniuSychronized(int qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    public void setStartCoordinatesLat(String startCoordinatesLat) {
        this.startCoordinatesLat = startCoordinatesLat;
    }

    public void setStartCoordinatesLng(String startCoordinatesLng) {
        this.startCoordinatesLng = startCoordinatesLng;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Prints the ids, URLs, times, localName and qiniu fields, but leaves out the four
     * coordinates, codec, eventStatus, accountCarName and accountCarLicense. Null fields print as
     * the text null.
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
                ", loaclName='" + localName + '\'' +
                ", qiniuKey='" + qiniuKey + '\'' +
                ", qiniuCoverKey='" + qiniuCoverKey + '\'' +
                ", qiniuSychronized=" + qiniuSychronized +
                '}';
    }
}
