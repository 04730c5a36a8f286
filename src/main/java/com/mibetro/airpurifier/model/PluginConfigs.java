/*
 * Plain data holder for parsed plugin settings: a primary and backup host, plus two parameter
 * lists that each carry a help-page address.
 */
package com.mibetro.airpurifier.model;

public class PluginConfigs {
    public Interfaces interfaces;
    public ParamList airPurifierParamList;
    public ParamList airPurifier2ParamList;

    public static class ParamList {
        public String deviceHelpPage;
    }

    public static class Interfaces {
        public String host;
        public String backupHost;
    }
}
