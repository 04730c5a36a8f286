/*
 * Wraps a trip list parsed from JSON: a count, a list of TripDetail bound to the key "list", and a
 * mile value.
 */
package com.mibetro.electricscooter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TripListResponse {
    private int count;// 总数
    @JSONField(name = "list")
    private List<TripDetail> list;
    /**
     * A plain long, so it stays 0 when no value is set.
     */
    private long mile;

    public int getCount() {
        return count;
    }

    public List<TripDetail> getList() {
        return list;
    }

    public long getMile() {
        return mile;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<TripDetail> list) {
        this.list = list;
    }

    public void setMile(long mile) {
        this.mile = mile;
    }
}
