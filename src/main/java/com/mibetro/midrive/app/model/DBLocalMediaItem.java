/*
 * Describes one media file with plain get and set properties and no logic. It holds name, path, a
 * Short type code, size, a creation timestamp and the device and channel it came from. It also
 * holds a from code, a hevc flag and optional detail fields: width, height, coordinates, poiName,
 * poiAddress, photoDateTime, extFile, fps and duration. Fields are boxed, so unset ones are null.
 */
package com.mibetro.midrive.app.model;

public class DBLocalMediaItem {

    private String name;
    private String path;
    /**
     * A Short code whose meaning is not defined here. Compare it with equals, or unbox it after a
     * null check. == between two Short objects compares references for values outside the small
     * cached range.
     */
    private Short type;
    private Long size;
    private Long createTimeStamp;
    private Long channel;
    private Integer deviceModule;
    private Integer deviceType;
    private Boolean hevc;
    private String deviceId;
    private Integer from;
    /**
     * Set independently of the detail fields below. Nothing here keeps it consistent with whether
     * width, coordinates or the others are filled.
     */
    private Boolean hasExtInfo;
    /**
     * Width, height, latitude and longitude are Strings, so any numeric use needs parsing by the
     * caller. That parsing must cope with null and non-numeric text.
     */
    private String width;
    private String height;
    private String latitude;
    private String longitude;
    private String poiName;
    private String poiAddress;
    private String photoDateTime;
    private String extFile;
    /**
     * A Float, while duration below is a Long; nothing here relates the two.
     */
    private Float fps;
    private Long duration;

    public DBLocalMediaItem() {
    }

    public Long getChannel() {
        return this.channel;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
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

    public Long getDuration() {
        return this.duration;
    }

    public String getExtFile() {
        return this.extFile;
    }

    public Float getFps() {
        return this.fps;
    }

    public Integer getFrom() {
        return this.from;
    }

    public Boolean getHasExtInfo() {
        return this.hasExtInfo;
    }

    public String getHeight() {
        return this.height;
    }

    public Boolean getHevc() {
        return this.hevc;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getPhotoDateTime() {
        return this.photoDateTime;
    }

    public String getPoiAddress() {
        return this.poiAddress;
    }

    public String getPoiName() {
        return this.poiName;
    }

    public Long getSize() {
        return this.size;
    }

    public Short getType() {
        return this.type;
    }

    public String getWidth() {
        return this.width;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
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

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setExtFile(String extFile) {
        this.extFile = extFile;
    }

    public void setFps(Float fps) {
        this.fps = fps;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public void setHasExtInfo(Boolean hasExtInfo) {
        this.hasExtInfo = hasExtInfo;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHevc(Boolean hevc) {
        this.hevc = hevc;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoDateTime(String photoDateTime) {
        this.photoDateTime = photoDateTime;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Sets only name; all other fields stay null.
     */
    public DBLocalMediaItem(String name) {
        this.name = name;
    }

    /**
     * Takes twenty-two positional arguments. Width through extFile are eight Strings in a row, and
     * size, createTimeStamp, channel and duration are all Long. A swapped pair therefore compiles
     * and stores values in the wrong fields, so keep callers in step with this order.
     */
    public DBLocalMediaItem(String name, String path, Short type, Long size, Long createTimeStamp, Long channel, Integer deviceModule, Integer deviceType, Boolean hevc, String deviceId, Integer from, Boolean hasExtInfo, String width, String height, String latitude, String longitude, String poiName, String poiAddress, String photoDateTime, String extFile, Float fps, Long duration) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.createTimeStamp = createTimeStamp;
        this.channel = channel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.hevc = hevc;
        this.deviceId = deviceId;
        this.from = from;
        this.hasExtInfo = hasExtInfo;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiName = poiName;
        this.poiAddress = poiAddress;
        this.photoDateTime = photoDateTime;
        this.extFile = extFile;
        this.fps = fps;
        this.duration = duration;
    }
}
