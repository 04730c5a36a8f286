/*
 * Carries one alarm event for a device as a plain bean, with a getter and setter per field and no
 * logic of its own. Alongside the device's identity and nickname it holds creation, occurrence and
 * update times, a position, media links and storage keys, and a list of Reason entries, each
 * pairing a reason code with its own time. Every field is boxed or a reference, so anything not
 * filled in stays null.
 */
package com.mibetro.electricscooter.model;

import java.util.List;

public class DeviceAlarm {

    /**
     * Numeric code kept exactly as given; no meaning for its values is defined in this class.
     */
    private Integer alramType;
    private String codec;
    /**
     * Latitude and longitude are kept as strings, so any parsing to numbers and any range check
     * happen outside this class.
     */
    private String coordinatesLat;
    private String coordinatesLng;
    private String coverUrl;
    /**
     * createTime, happenTime and updateTime are boxed Long values, so they read back as null
     * rather than 0 when absent.
     */
    private Long createTime;
    private Long deviceChannel;
    private String deviceId;
    private Long deviceModule;
    private String deviceNickName;
    private Long deviceType;
    private Integer eventStatus;
    private Long happenTime;
    private String id;
    private String monitorSessionId;
    private String qiniuCoverKey;
    private String qiniuKey;
    /**
     * A boxed Short rather than a Boolean, so it can hold null or any short value, not just two
     * states.
     */
    private Short qiniuSychronized;
    /**
     * Each element is an inner Reason instance; the list itself stays null until a setter fills
     * it.
     */
    private List<Reason> reasonList;
    private Long updateTime;
    private String videoLocalName;
    private String videoUrl;

    /**
     * Non-static inner class, so under Java rules every Reason belongs to an enclosing DeviceAlarm
     * and, outside this class, has to be built through one, as in alarm.new Reason().
     */
    public class Reason {
        /**
         * Time of this particular reason, held apart from the alarm-level happenTime.
         */
        private Long happenTime;
        private Integer reason;

        public Long getHappenTime() {
            return happenTime;
        }

        public Integer getReason() {
            return reason;
        }

        public void setHappenTime(Long happenTime) {
            this.happenTime = happenTime;
        }

        public void setReason(Integer reason) {
            this.reason = reason;
        }
    }

    public Integer getAlramType() {
        return alramType;
    }

    public String getCodec() {
        return codec;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getDeviceModule() {
        return deviceModule;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public Long getDeviceType() {
        return deviceType;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    public Long getHappenTime() {
        return happenTime;
    }

    public String getId() {
        return id;
    }

    public String getMonitorSessionId() {
        return monitorSessionId;
    }

    public String getQiniuCoverKey() {
        return qiniuCoverKey;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public Short getQiniuSychronized() {
        return qiniuSychronized;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it show up in this
     * alarm.
     */
    public List<Reason> getReasonList() {
        return reasonList;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public String getVideoLocalName() {
        return videoLocalName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAlramType(Integer alramType) {
        this.alramType = alramType;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Long deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setDeviceType(Long deviceType) {
        this.deviceType = deviceType;
    }

    public void setEventStatus(Integer eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setHappenTime(Long happenTime) {
        this.happenTime = happenTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMonitorSessionId(String monitorSessionId) {
        this.monitorSessionId = monitorSessionId;
    }

    public void setQiniuCoverKey(String qiniuCoverKey) {
        this.qiniuCoverKey = qiniuCoverKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public void setQiniuSychronized(Short qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    /**
     * Keeps the given list as is, so later changes the caller makes to that list are seen here
     * too.
     */
    public void setReasonList(List<Reason> reasonList) {
        this.reasonList = reasonList;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVideoLocalName(String videoLocalName) {
        this.videoLocalName = videoLocalName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
