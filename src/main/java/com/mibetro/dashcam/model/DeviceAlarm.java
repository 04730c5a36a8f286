package com.mibetro.dashcam.model;

import android.content.Context;

import com.mibetro.dashcam.R;

/**
 * One alarm of a 4G camera (/dashcamApi/getDeviceAlarm[List]); body holds the alarm's own JSON (a fence for 102).
 */
public class DeviceAlarm {

    private String id;
    private String deviceId;
    private Long deviceChannel;
    private Integer deviceType;
    private Integer deviceModule;
    private Integer alramType;
    private Integer eventStatus;
    private Long createTime;
    private String coordinatesLat;
    private String coordinatesLng;
    private String body;
    private String codec;
    private String coverUrl;
    private String pictureUrl;
    private String videoUrl;
    private Short qiniuSychronized;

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

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public Integer getAlramType() {
        return alramType;
    }

    public void setAlramType(Integer alramType) {
        this.alramType = alramType;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Integer eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Short getQiniuSychronized() {
        return qiniuSychronized;
    }

    public void setQiniuSychronized(Short qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    /**
     * The title of the alarm's kind: 101 parking clip, 102 geofence, 103 remote clip, 104 high
     * temperature, 105 low power, 106 remote photo.
     */
    public String getAlarmTitle(Context context) {
        int type = alramType == null ? 0 : alramType;
        switch (type) {
            case 101:
                return context.getString(R.string.dc_notify_park_video_uploaded);
            case 102:
                return context.getString(R.string.dc_notify_fence);
            case 103:
                return context.getString(R.string.dc_notify_remote_video_uploaded);
            case 104:
                return context.getString(R.string.dc_notify_high_temperature);
            case 105:
                return context.getString(R.string.dc_notify_low_power);
            case 106:
                return context.getString(R.string.dc_notify_remote_photo_uploaded);
            default:
                return context.getString(R.string.dc_alarm_center);
        }
    }

    /**
     * The alarm's second line: what happened, for the same kinds as {@link #getAlarmTitle}.
     */
    public String getAlarmDetail(Context context) {
        int type = alramType == null ? 0 : alramType;
        switch (type) {
            case 101:
                return context.getString(R.string.dc_notify_park_video_uploaded_des);
            case 102:
                return context.getString(R.string.dc_notify_fence_des);
            case 103:
                return context.getString(R.string.dc_notify_remote_video_uploaded_des);
            case 104:
                return context.getString(R.string.dc_notify_high_temperature_des);
            case 105:
                return context.getString(R.string.dc_notify_low_power_des);
            case 106:
                return context.getString(R.string.dc_notify_remote_photo_uploaded_des);
            default:
                return "";
        }
    }
}
