package com.mibetro.midrive.app.model;

/**
 * One name/value entry of /accountApi/getAppConfig (ForceUpdateTasker).
 */
public class AppConfigInfo {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
