package com.mibetro.dashcam.model.hisi;

/**
 * Number of files of one type on a v2 camera.
 */
public class HisiFileCount {

    private String type;
    private String count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
