/*
 * Plain data holder for plugin configuration: three parameter lists of page addresses and an
 * Interfaces block of host settings, all as public fields with no logic.
 */
package com.mibetro.electricscooter.model;

public class PluginConfigs {

    public ParamList _highParamList;
    public ParamList electricScooterParamList;
    public ParamList _lowParamList;
    public Interfaces interfaces;

    public static class Interfaces {
        public String host;
        public String backupHost;
        public String wxminiProgram;
    }

    /**
     * Every entry is a String with no default, so any value never assigned stays null and readers
     * must allow for that.
     */
    public static class ParamList {
        public String h5Repair;

        public String h5BleHelpPage;
        public String h5NetHelpPage;
        public String h5MobileData;
        public String wifiOpenHelpPage;
        public String wifiPWDHelpPage;
        public String wxMinAppShareKey;
        public String wxMinAppShareKeyUrl;
        //实名认证
        public String h5SimRealNameAuth;
        //授权码存储页面
        public String h5AuthStore;
        public String deviceHelpPage;
        public String deviceSecurityHelpPage;
        //解绑说明
        public String deviceUnbindHelpPage;
        public String qrHelpPage;
    }

}
