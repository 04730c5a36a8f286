package com.mibetro.midrive.app.model;

/**
 * The car's last known position as the device reported it: coordinates, the car's status, the
 * time of the report and the parking photo's URL.
 */
public class CarpositionserviceCarpositionSet {
    private String coordinatesLat;
    private String coordinatesLng;
    private Integer carStatus;
    private String parkPicUrl;
    private Long updateTimeStamp;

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

    public Integer getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(Integer carStatus) {
        this.carStatus = carStatus;
    }

    public String getParkPicUrl() {
        return parkPicUrl;
    }

    public void setParkPicUrl(String parkPicUrl) {
        this.parkPicUrl = parkPicUrl;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }
}
