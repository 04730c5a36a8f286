package com.mibetro.midrive.app.model;

/**
 * One searched place kept in the search history; time orders the list, newest first.
 */
public class DBSearchPoi {

    private Long id;
    private String name;
    private String address;
    private Double latitude;
    private Double longitude;
    private Long time;

    public DBSearchPoi() {
    }

    public DBSearchPoi(Long id) {
        this.id = id;
    }

    public DBSearchPoi(Long id, String name, String address, Double latitude, Double longitude, Long time) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
