/*
 * Wraps one list row: a type tag plus either a title or a trip entry, chosen by which constructor
 * is used. Fields a constructor does not take stay null. title and bean have no setters, so only
 * type can change after construction.
 */
package com.mibetro.midrive.app.model;

public class WheelPathReDesignWrapData {

    private WheelPathReDesignBean.ListBean bean;

    private String title;

    private int type;

    public WheelPathReDesignBean.ListBean getBean() {
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WheelPathReDesignWrapData(int type) {
        this.type = type;
    }

    public WheelPathReDesignWrapData(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public WheelPathReDesignWrapData(int type, WheelPathReDesignBean.ListBean data) {
        this.type = type;
        bean = data;
    }
}
