/*
 * Serializable record of one route, holding start and end addresses and times plus descriptive
 * fields, all filled through setters. It relies on default Java serialization, so changes to its
 * fields or methods can leave previously serialized copies unreadable.
 */
package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

public class RouteRecord implements Serializable {
    private String startAddress;
    private String endAddress;
    /**
     * The times are primitive longs that default to 0; their unit is whatever the caller passes to
     * the setters.
     */
    private long startTime;
    private long endTime;
    private String category;
    private String routeName;
    private String note;
    /**
     * favorite and count are boxed, so they stay null until set, and unboxing them in a condition
     * or in arithmetic throws NullPointerException.
     */
    private Boolean favorite;
    private String description;
    private String imageUrl;
    private String label;
    private Integer count;

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLabel() {
        return label;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
