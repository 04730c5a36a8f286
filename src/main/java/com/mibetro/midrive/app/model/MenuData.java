/*
 * Holds a plugin name, a selection flag and a device type. There is no no-argument constructor, so
 * every instance needs all three values.
 */
package com.mibetro.midrive.app.model;

public class MenuData {
    private String pluginName;
    private boolean isSelect;
    private int deviceType;

    public MenuData(String pluginName, boolean isSelect, int deviceType) {
        this.isSelect = isSelect;
        this.pluginName = pluginName;
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getPluginName() {
        return pluginName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * The parameter is named select but writes the isSelect field, which is read back through
     * isSelect().
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }
}
