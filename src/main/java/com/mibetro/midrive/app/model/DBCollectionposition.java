package com.mibetro.midrive.app.model;

/**
 * One saved position row. The id identifies the row, and recordId is a separate number that the
 * one-argument constructor fills alone.
 */
public class DBCollectionposition {

    /**
     * 收藏记录 Id
     */
    private Long id;

    /**
     * 记录号
     */
    private Long recordId;

    /**
     * 用户Id
     */
    private Long userID;
    /**
     * 收藏地点命名
     */
    private String addressName;

    /**
     * 地点纬度
     */
    private String coordinatesLat;

    /**
     * 地点经度
     */
    private String coordinatesLng;

    /**
     * 地点POI
     */
    private String coordinatesPoi;

    /**
     * 地点地址
     */
    private String address;

    /**
     * 创建时间
     */
    private Long createTimeStamp;

    /**
     * 更新时间
     */
    private Long updateTimeStamp;

    public DBCollectionposition() {
    }

    public String getAddress() {
        return this.address;
    }

    public String getAddressName() {
        return this.addressName;
    }

    public String getCoordinatesLat() {
        return this.coordinatesLat;
    }

    public String getCoordinatesLng() {
        return this.coordinatesLng;
    }

    public String getCoordinatesPoi() {
        return this.coordinatesPoi;
    }

    public Long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public Long getId() {
        return this.id;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public Long getUpdateTimeStamp() {
        return this.updateTimeStamp;
    }

    public Long getUserID() {
        return this.userID;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setCoordinatesPoi(String coordinatesPoi) {
        this.coordinatesPoi = coordinatesPoi;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    /**
     * Only recordId is set here. The id, the user, the coordinates and the timestamps stay null.
     */
    public DBCollectionposition(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * The arguments follow the field order, with latitude before longitude. Both are Strings, as
     * are the POI and the address, so a swapped argument still compiles.
     */
    public DBCollectionposition(Long id, Long recordId, Long userID, String addressName, String coordinatesLat,
            String coordinatesLng, String coordinatesPoi, String address, Long createTimeStamp,
            Long updateTimeStamp) {
        this.id = id;
        this.recordId = recordId;
        this.userID = userID;
        this.addressName = addressName;
        this.coordinatesLat = coordinatesLat;
        this.coordinatesLng = coordinatesLng;
        this.coordinatesPoi = coordinatesPoi;
        this.address = address;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
    }
}
