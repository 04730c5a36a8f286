/*
 * A plain data holder for server hosts and page-link strings, kept in public fields with no checks
 * or defaults. Interfaces groups the host strings and ParamList groups the page links. The config
 * holds several ParamList instances plus minVersion. getH5MobileData reads only from paramList.
 */
package com.mibetro.smartmirror.model;

import android.content.Context;

public class PluginConfigs {

    /**
     * Host strings for the config. Nothing in this class validates or defaults them.
     */
    public static class Interfaces {
        public String host;
        public String backupHost;
        public String resourceHost;
        public String wxminiProgramType;
    }

    /**
     * Each field is one link string, and each is null until something assigns it.
     */
    public static class ParamList {
        public String h5MobileData;
        public String h5MobileDataNoSim;
        public String h5MobileDataNonActive;
        public String h5MobileAuthNonActive;
        public String h5SimRealnameAuth;
        public String h5MobileDataNonOfficial;
        public String h5MobileAuthNonOffical;
        public String deviceHelpPage;
        public String wifiHelpPage;
        public String wifiOpenHelpPage;
        public String wifiPWDHelpPage;
        public String h5Trip;
        public String h5TripList;
        public String weixinMinAppJieren;

        public String wechatPickupUrl;
    }

    public ParamList paramList;

    /**
     * Further ParamList sets alongside paramList. getH5MobileData does not consult any of them.
     */
    public ParamList _70maiParamList;

    public ParamList _70mai2ParamList;

    public ParamList _70mai3ParamList;

    public ParamList _70mai4ParamList;

    public ParamList _70mai5ParamList;

    public ParamList _70mai6ParamList;

    public String minVersion;

    public Interfaces interfaces;


    /**
     * Ignores context. It throws NullPointerException when paramList is null, and returns null
     * when only the field itself is unset.
     */
    public String getH5MobileData(Context context) {
        return paramList.h5MobileData;
    }
}
