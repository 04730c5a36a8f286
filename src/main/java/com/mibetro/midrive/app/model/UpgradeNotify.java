package com.mibetro.midrive.app.model;

/**
 * Which red dots of one firmware version the user has dismissed (the tab's and the user
 * center's), saved as JSON under UpgradeManager.SH_KEY_UPGRADE_NOTI.
 */
public class UpgradeNotify {
    private String version;
    private boolean tabUpgradeNoticed;
    private boolean usercenterUpgradeNoticed;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isTabUpgradeNoticed() {
        return tabUpgradeNoticed;
    }

    public void setTabUpgradeNoticed(boolean tabUpgradeNoticed) {
        this.tabUpgradeNoticed = tabUpgradeNoticed;
    }

    public boolean isUsercenterUpgradeNoticed() {
        return usercenterUpgradeNoticed;
    }

    public void setUsercenterUpgradeNoticed(boolean usercenterUpgradeNoticed) {
        this.usercenterUpgradeNoticed = usercenterUpgradeNoticed;
    }
}
