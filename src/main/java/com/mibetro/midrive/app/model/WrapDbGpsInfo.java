/*
 * Groups a list of DBGpsInfo records under a title and a type string, and orders groups by the
 * value AppUtils.parseDateToMillis returns for each title. Serializing an instance also serializes
 * every element of info.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.app.auth.AppUtils;

import java.io.Serializable;
import java.util.List;

public class WrapDbGpsInfo implements Serializable, Comparable<WrapDbGpsInfo> {

    private String title;

    private String type;

    private List<DBGpsInfo> info;

    public List<DBGpsInfo> getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setInfo(List<DBGpsInfo> info) {
        this.info = info;
    }

    /**
     * Returns this, unlike the other setters, so the title can be set in a chained call.
     */
    public WrapDbGpsInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Newest title first
    @Override
    public int compareTo(WrapDbGpsInfo
                                 wrapDbGpsInfo) {
        // A smaller parsed value sorts after a larger one. For example, titles parsing to 1000 and
        // 2000 compare as 1, which puts the 2000 group first; equal values give 0.
        if (AppUtils.parseDateToMillis(getTitle()) < AppUtils.parseDateToMillis(wrapDbGpsInfo.getTitle())) {
            return 1;
        } else if (AppUtils.parseDateToMillis(getTitle()) > AppUtils.parseDateToMillis(wrapDbGpsInfo.getTitle())) {
            return -1;
        } else {
            return 0;
        }
    }
}
