/*
 * Holds Wi-Fi on-off state, link status, security mode, SSID and key, all as strings with
 * accessors and no checks. Enablewifi also appears in HisiMenu.
 */
package com.mibetro.dashcam.model.hisi;

public class HisiWifiInfo {

    /**
     * Text values: null means not set, and any string passed to a setter is kept as given.
     */
    private String enablewifi;

    private String linkstatus;

    private String secretmode;

    private String whichkey;

    /**
     * Paired with whichkey and secretmode; nothing here keeps the three consistent.
     */
    private String wifikey;

    private String wifissid;

    public String getEnablewifi() {
        return enablewifi;
    }


    public String getLinkstatus() {
        return linkstatus;
    }

    public String getSecretmode() {
        return secretmode;
    }

    public String getWhichkey() {
        return whichkey;
    }

    public String getWifikey() {
        return wifikey;
    }

    public String getWifissid() {
        return wifissid;
    }


    public void setEnablewifi(String enablewifi) {
        this.enablewifi = enablewifi;
    }

    public void setLinkstatus(String linkstatus) {
        this.linkstatus = linkstatus;
    }

    public void setSecretmode(String secretmode) {
        this.secretmode = secretmode;
    }

    public void setWhichkey(String whichkey) {
        this.whichkey = whichkey;
    }

    public void setWifikey(String wifikey) {
        this.wifikey = wifikey;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }
}
