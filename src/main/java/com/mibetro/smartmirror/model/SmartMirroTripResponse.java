/*
 * Carries a list of trips along with a count and a mile total, and fastjson keeps the list under
 * the key list.
 */
package com.mibetro.smartmirror.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 行程列表response
 */

public class SmartMirroTripResponse {

    /**
     * count and mile are primitives, so they read as 0 when never set, while list stays null.
     * Nothing here ties count to the list's size.
     */
    private int count;
    private long mile;
    @JSONField(name = "list")
    private List<SmartMirroTrip> list;

    public int getCount() {
        return count;
    }

    public List<SmartMirroTrip> getList() {
        return list;
    }

    public long getMile() {
        return mile;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<SmartMirroTrip> list) {
        this.list = list;
    }

    public void setMile(long mile) {
        this.mile = mile;
    }

    /**
     * Embeds list through its own toString, so a null list prints as null.
     */
    @Override
    public String toString() {
        return "SmartMirroTripResponse{" +
                "count=" + count +
                ", mile=" + mile +
                ", list=" + list +
                '}';
    }
}
